/*
 * Compiles and draws one GLSL transition between two textures. The transition is described by a
 * JSON object holding the GLSL body, a name, a type for each parameter and a default value for
 * each parameter. parseJson must run first, on a thread with a current GL context: it loads any
 * image parameters as textures, links the program and caches uniform locations. After that, render
 * can be called once per frame with the two input textures and a progress value. release deletes
 * the GL objects and clears the parsed state, so parseJson will accept a new JSON string.
 */
package com.zalsaza.gpuimagefilter.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalsaza.toolbox.gles.utils.GlCoordinates;
import com.zalsaza.toolbox.gles.utils.GlErrorUtils;
import com.zalsaza.toolbox.gles.utils.GlTexture;
import com.zalsaza.toolbox.log.Logger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class GLTransitionRender {
    /**
     * The vertex shader flips v once, and getFromColor and getToColor flip it back, so a
     * transition sampling at its input coordinate reads the textures at the original
     * aTextureCoord. The samplers "from" and "to" are bound by render to units 0 and 1.
     */
    public static String FRAGMENT_HEADER = "precision lowp float; \n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D from;\n" +
            "uniform sampler2D to;\n" +
            "uniform float progress;\n" +
            "uniform float ratio;\n" +
            "uniform float _fromR;\n" +
            "uniform float _toR;\n" +
            "\n" +
            "vec4 getFromColor(vec2 uv) {\n" +
            "  return texture2D(from, vec2(uv.x, 1.0 - uv.y));\n" +
            "}\n" +
            "\n" +
            "vec4 getToColor(vec2 uv) {\n" +
            "  return texture2D(to, vec2(uv.x, 1.0 - uv.y));\n" +
            "}\n\n\n\n";

    public static String VERTEX_SHADER = "" +
            "attribute vec4 aPosition; \n" +
            "attribute vec4 aTextureCoord; \n" +
            "varying vec2 vTextureCoord; \n" +
            "void main() \n" +
            "{ \n" +
            "  gl_Position = aPosition; \n" +
            "  vec2 uv = aTextureCoord.xy;\n" +
            "  vTextureCoord = vec2(uv.x, 1.0 - uv.y);\n" +
            "}";

    /**
     * Calls transition(vec2), which only the JSON glsl defines; a body without a vec4
     * transition(vec2) function will not compile.
     */
    public static String FRAGMENT_MAIN = "void main() {\n" +
            "  gl_FragColor = transition(vTextureCoord);\n" +
            "}\n";


    public String glsl = "";
    public String transitionName = "";
    public JsonObject defaultParams = null;
    public JsonObject paramsTypes = null;

    /**
     * Both maps are keyed by parameter name and hold only sampler2D parameters. The unit numbers
     * start at 1 and come from ++textureCount, in the order paramsTypes lists them.
     */
    public LinkedHashMap<String, Integer> textureIds = null;
    public LinkedHashMap<String, Integer> textureUnits = null;
    public Integer textureCount = 0;


    public int positionLocation = -1;
    public int textureCoordLocation = -1;
    public int progressLocation = -1;
    public int fromLocation = -1;
    public int toLocation = -1;
    public int program = 0;

    /**
     * Keyed by the names in defaultParams; a name that the linked program does not use maps to -1,
     * and GL ignores glUniform calls at -1.
     */
    public HashMap<String, Integer> uniformLocations = null;


    /**
     * Returns 0 if either shader fails to compile or the link fails, and the log then holds the
     * program info log. The shaders are deleted after linking, which only flags them while they
     * stay attached, so the linked program keeps working.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }

        int pixelShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0) {
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }

        int program = GLES20.glCreateProgram();

        if (program == 0) {
            Logger.error("GLTransitionRender", "Could not create program");
        }
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, pixelShader);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS,
                linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            Logger.error("GLTransitionRender", "Could not link program: ");
            Logger.error("GLTransitionRender", GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }

        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(pixelShader);
        return program;
    }


    /**
     * Returns the shader handle, or 0 when compilation fails; the compile log is not read.
     */
    public static int compileShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compileStatus = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS,
                compileStatus, 0);
        if (compileStatus[0] == 0) {
            GLES20.glDeleteShader(shader);
            shader = 0;
        }

        return shader;
    }


    /**
     * Draws a full quad as four vertices in a triangle strip, each with two floats from
     * GlCoordinates. "from" goes to unit 0 and "to" to unit 1, so sampler parameters use unit 2
     * and up. ratio is width divided by height in float, for example 1920 / 1080 ≈ 1.778; a height
     * of 0 gives Infinity or NaN, not an exception.
     */
    public void render(int from, int to, float progress, int width, int height) {
        GlErrorUtils.checkGlError("render start");

        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glUseProgram(program);

        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT, false, 0, GlCoordinates.vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionLocation);
        GLES20.glVertexAttribPointer(textureCoordLocation, 2, GLES20.GL_FLOAT, false, 0, GlCoordinates.textureCoordBuffer);
        GLES20.glEnableVertexAttribArray(textureCoordLocation);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, from);
        GLES20.glUniform1i(fromLocation, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, to);
        GLES20.glUniform1i(toLocation, 1);

        GLES20.glUniform1f(progressLocation, progress);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "ratio"), (float) width / height);

        // Parameter uniforms are set after the fixed ones because they need the program bound, and
        // they are set again on every frame.
        applyUniforms();

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(positionLocation);
        GLES20.glDisableVertexAttribArray(textureCoordLocation);
        // Unbinds only the unit that was active last, which after applyUniforms may be a sampler
        // parameter's unit rather than unit 1.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GlErrorUtils.checkGlError("render end");
    }


    public void parseJson(String jsonString) {
        // A non-null paramsTypes means a transition is already loaded, so a second call is refused
        // until release clears it.
        if ((paramsTypes != null) || (jsonString == null) || (jsonString.isEmpty())) {
            Logger.error("SwitchSource", "GLTransitionRender parseTransitionJSON error jsonString " + jsonString);
            return;
        }

        JsonParser parser = new JsonParser();

        // A missing "glsl" or "name" key throws inside this block and is only printed, so fields
        // set before that key keep their new values.
        try {
            JsonObject tables = parser.parse(jsonString).getAsJsonObject();
            paramsTypes = tables.getAsJsonObject("paramsTypes");
            defaultParams = tables.getAsJsonObject("defaultParams");
            glsl = tables.get("glsl").getAsString();
            transitionName = tables.get("name").getAsString();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // Every parameter needs both a type and a default value, so the two objects must have the
        // same number of entries.
        if ((paramsTypes == null) || (defaultParams == null)
                || (paramsTypes.size() != defaultParams.size())) {
            Logger.error("SwitchSource", "GLTransitionRender parseTransitionJSON error! ");
            return;
        }

        // Textures are loaded before the program is linked, and uniform locations are fetched only
        // after it, because they need the linked program.
        loadSamplerTextures();
        setupProgram(glsl);
        fetchUniformLocations();
    }

    public final void fetchUniformLocations() {
        if ((defaultParams == null) || (paramsTypes == null))
            return;

        uniformLocations = new HashMap<>();
        Set<Map.Entry<String, JsonElement>> uniforms = defaultParams.entrySet();

        for (Map.Entry<String, JsonElement> entry : uniforms) {
            String uniformName = entry.getKey();
            int location = GLES20.glGetUniformLocation(program, uniformName);

            uniformLocations.put(entry.getKey(), location);
        }
    }


    /**
     * Always sends the value from defaultParams; the type string in paramsTypes picks the
     * glUniform variant. A vector type is set only when its default is a JSON array with at least
     * as many elements as the vector has components. An unknown type is skipped.
     */
    public final void applyUniform(String name) {
        if ((name == null) || (paramsTypes.get(name) == null))
            return;

        String r = paramsTypes.get(name).getAsString();

        if (r.equals("vec4")) {
            if (defaultParams.get(name).isJsonArray()) {
                JsonArray array = defaultParams.get(name).getAsJsonArray();
                float a1 = array.get(0).getAsFloat();
                float a2 = array.get(1).getAsFloat();
                float a3 = array.get(2).getAsFloat();
                float a4 = array.get(3).getAsFloat();

                GLES20.glUniform4f(uniformLocations.get(name), a1, a2, a3, a4);
            }
        } else if (r.equals("float")) {
            float a = defaultParams.get(name).getAsFloat();
            GLES20.glUniform1f(uniformLocations.get(name), a);
        } else if (r.equals("int")) {
            int a = defaultParams.get(name).getAsInt();
            GLES20.glUniform1i(uniformLocations.get(name), a);
        } else if (r.equals("ivec2")) {
            if (defaultParams.get(name).isJsonArray()) {
                JsonArray array = defaultParams.get(name).getAsJsonArray();
                int a1 = array.get(0).getAsInt();
                int a2 = array.get(1).getAsInt();

                GLES20.glUniform2i(uniformLocations.get(name), a1, a2);
            }
        } else if (r.equals("vec2")) {
            if (defaultParams.get(name).isJsonArray()) {
                JsonArray array = defaultParams.get(name).getAsJsonArray();
                float a1 = array.get(0).getAsFloat();
                float a2 = array.get(1).getAsFloat();

                GLES20.glUniform2f(uniformLocations.get(name), a1, a2);
            }
        } else if (r.equals("vec3")) {
            if (defaultParams.get(name).isJsonArray()) {
                JsonArray array = defaultParams.get(name).getAsJsonArray();
                float a1 = array.get(0).getAsFloat();
                float a2 = array.get(1).getAsFloat();
                float a3 = array.get(2).getAsFloat();

                GLES20.glUniform3f(uniformLocations.get(name), a1, a2, a3);
            }
        } else if (r.equals("bool")) {
            boolean b = defaultParams.get(name).getAsBoolean();
            int a = b ? 1 : 0;
            GLES20.glUniform1i(uniformLocations.get(name), a);
        } else if (r.equals("sampler2D")) {
            if ((textureIds == null) || (textureUnits == null)) {
                Logger.error("SwitchSource", "GLTransitionRender mapUniform sampler2D error! ");
                return;
            }
            // A unit of n stored in textureUnits becomes GL_TEXTURE1 + n, so the first image
            // parameter (n = 1) goes to unit 2 and the sampler value passed is also 2.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + textureUnits.get(name));
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds.get(name));
            GLES20.glUniform1i(uniformLocations.get(name), 1 + textureUnits.get(name));
        }
    }


    /**
     * Walks defaultParams, so a parameter that has a type but no default value is never set.
     */
    public final void applyUniforms() {
        if (defaultParams == null)
            return;

        for (Map.Entry<String, JsonElement> entry : defaultParams.entrySet()) {
            applyUniform(entry.getKey());
        }
    }

    /**
     * Resetting textureCount lets the next parseJson number sampler units from 1 again.
     */
    public void release() {
        GLES20.glDeleteProgram(program);

        defaultParams = null;
        paramsTypes = null;
        glsl = "";

        if (textureIds != null) {
            for (Integer id : textureIds.values()) {
                GLES20.glDeleteTextures(1, new int[]{id}, 0);
            }
            textureIds.clear();
        }

        textureIds = null;

        if (textureUnits != null) {
            textureUnits.clear();
        }

        textureUnits = null;

        textureCount = 0;
    }

    /**
     * For each sampler2D parameter, the default value is read as a file path and decoded into a
     * bitmap. The bitmap is recycled as soon as its texture id is taken. Only ClassCastException
     * is caught here.
     */
    public final void loadSamplerTextures() {
        try {
            Set<Map.Entry<String, JsonElement>> texturesEntrys = paramsTypes.entrySet();

            for (Map.Entry<String, JsonElement> entry : texturesEntrys) {
                if (entry.getValue().getAsString().equals("sampler2D")) {
                    if (textureIds == null) {
                        textureIds = new LinkedHashMap<String, Integer>();
                    }

                    if (textureUnits == null) {
                        textureUnits = new LinkedHashMap<String, Integer>();
                    }


                    String textureUrl = defaultParams.get(entry.getKey()).getAsString();

                    Bitmap bitmap = BitmapFactory.decodeFile(textureUrl);

                    GlTexture texture = new GlTexture(bitmap, false);

                    int textureId = texture.getTextureId();
                    if ((bitmap != null) && (!bitmap.isRecycled()))
                        bitmap.recycle();

                    textureIds.put(entry.getKey(), textureId);
                    textureUnits.put(entry.getKey(), ++textureCount);
                }
            }
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the attribute and uniform locations that render uses, so it must run after any change
     * of program. "ratio" is not cached and is looked up on each frame instead.
     */
    public void setupProgram(String glsl) {
        program = createProgram(VERTEX_SHADER, buildFragmentSource(glsl));

        positionLocation = GLES20.glGetAttribLocation(program, "aPosition");
        textureCoordLocation = GLES20.glGetAttribLocation(program, "aTextureCoord");
        progressLocation = GLES20.glGetUniformLocation(program, "progress");
        fromLocation = GLES20.glGetUniformLocation(program, "from");
        toLocation = GLES20.glGetUniformLocation(program, "to");
    }

    public static String buildFragmentSource(String glsl) {
        return FRAGMENT_HEADER
                + glsl
                + FRAGMENT_MAIN;
    }

    public final String getName() {
        return transitionName;
    }
}
