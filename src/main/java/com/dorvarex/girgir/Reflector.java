/*
 * Declares an empty base class, a checked exception type that carries a message and an optional
 * cause, and an empty subclass.
 */
package com.dorvarex.girgir;

/**
 * 描述： 用户反射的辅助类
 *
 */
public class Reflector
{
	public static class ReflectedException extends Exception
	{
		public ReflectedException(String exception, Throwable cause)
		{
			super(exception, cause);
		}

		public ReflectedException(String exception)
		{
			super(exception);
		}
	}

	public static class DefaultReflector extends Reflector
	{
	}

}
