/*
 * Builds and drives one GL program from vertex and fragment source strings. buildProgram creates
 * the program, compiles each shader through compileShader, attaches both and calls linkProgram.
 * linkProgram deletes the shader objects whether or not linking succeeds, and sets linked only on
 * success. Earlier failures go through deleteShaders, which leaves every id at 0. Uniform setters
 * look up the location by name on each call and act on whichever program is in use, so useProgram
 * must come first.
 */
package com.zalsaza.toolbox.gles.utils;

import android.opengl.GLES20;

import com.zalsaza.toolbox.log.Logger;

public class ShaderProgram {
    public static final String TAG = "\u5c6a";

    /**
     * 0 means no program exists, and useProgram then does nothing.
     */
    public int program = 0;

    public int vertexShader = 0;

    public int fragmentShader = 0;

    /**
     * Set only by a successful link. deleteShaders does not reset it.
     */
    public boolean linked = false;

    /**
     * 生成vertexShader或者fragmentShader
     *
     * @param shaderType vertexShader或者fragmentShader
     * @param shaderCode shader源码
     * @return shader ID
     */
    public final int compileShader(int shaderType, String shaderCode) {
        // Returns 0 on failure after logging the info log and deleting the shader, and callers
        // test for 0.
        int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Logger.error(TAG, "Could not compile shader:" + shaderType + "->" + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    /**
     * Takes effect only at the next link of this program.
     */
    public void bindAttribLocation(String name, int location) {
        GLES20.glBindAttribLocation(program, location, name);
    }

    public int getUniformLocation(String name) {
        int location = GLES20.glGetUniformLocation(program, name);
        // A location of -1 is logged. GL ignores uniform calls made with location -1.
        if (location == -1) {
            Logger.error(TAG, "Failed to locate:" + name);
        }
        return location;
    }

    /**
     * size is the number of matrices, so matrix must hold 16*size floats starting at index 0.
     */
    public void setUniformMatrix4(String name, int size, boolean transpose, float[] matrix) {
        GLES20.glUniformMatrix4fv(getUniformLocation(name), size, transpose, matrix, 0);
    }

    /**
     * matrix must hold 9*size floats starting at index 0.
     */
    public void setUniformMatrix3(String name, int size, boolean transpose, float[] matrix) {
        GLES20.glUniformMatrix3fv(getUniformLocation(name), size, transpose, matrix, 0);
    }

    public void setUniformInt(String name, int value) {
        GLES20.glUniform1i(getUniformLocation(name), value);
    }

    public void setUniformFloat(String name, float data) {
        GLES20.glUniform1f(getUniformLocation(name), data);
    }

    public void useProgram() {
        if (program != 0) {
            GLES20.glUseProgram(program);
        }
    }


    /**
     * Unbinds whatever program is current, not only this one.
     */
    public void unuseProgram() {
        GLES20.glUseProgram(0);
    }

    /**
     * 删除vertexShader, fragmentShader, program
     */
    public void deleteShaders() {
        if (vertexShader != 0) {
            GLES20.glDeleteShader(vertexShader);
            vertexShader = 0;
        }
        if (fragmentShader != 0) {
            GLES20.glDeleteShader(fragmentShader);
            fragmentShader = 0;
        }
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    /**
     * 生成一个Program，生成并绑定vertexShader, fragmentShader
     *
     * @param fragmentShaderSourceCode 片元着色器代码
     */
    public boolean buildProgram(String vertexShaderSourceCode, String fragmentShaderSourceCode) {
        this.program = GLES20.glCreateProgram();
        if (program == 0) {
            Logger.error(TAG, "Could not create program");
            deleteShaders();
            return false;
        }

        vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSourceCode);
        if (vertexShader == 0) {
            deleteShaders();
            return false;
        }

        fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSourceCode);
        if (fragmentShader == 0) {
            deleteShaders();
            return false;
        }

        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);

        // Returns true once both shaders compile. Callers must check linked or program to learn
        // whether the link succeeded.
        linkProgram();

        return true;
    }

    public boolean linkProgram() {
        int[] linkStatus = new int[1];
        GLES20.glLinkProgram(program);

        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // Unlike the failure paths in buildProgram, this path deletes both shaders but keeps the
        // program id.
        if (linkStatus[0] != GLES20.GL_TRUE) {
            GLES20.glGetProgramiv(program, GLES20.GL_INFO_LOG_LENGTH, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Logger.error(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
            if (vertexShader != 0) {
                GLES20.glDeleteShader(vertexShader);
                vertexShader = 0;
            }
            if (fragmentShader != 0) {
                GLES20.glDeleteShader(fragmentShader);
                fragmentShader = 0;
            }
            return false;
        }

        // The shaders are no longer needed once the program is linked, because the linked program
        // keeps working without them.
        if (vertexShader != 0) {
            GLES20.glDeleteShader(vertexShader);
            vertexShader = 0;
        }
        if (fragmentShader != 0) {
            GLES20.glDeleteShader(fragmentShader);
            fragmentShader = 0;
        }

        linked = true;
        return true;
    }

}
