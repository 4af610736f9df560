/*
 * Declares an empty class with no members in the XML builder package.
 */
package app.xml.builder

class XmlBuilderUtil
