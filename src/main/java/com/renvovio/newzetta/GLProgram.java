/*
 * Renders planar YUV 4:2:0 frames with OpenGL ES 2.0 by uploading the Y, U and V planes as three
 * single-channel textures and converting them to RGB in the fragment shader over a full-viewport
 * quad. buildProgram compiles and links the shaders and looks up the attribute and uniform
 * handles. buildTextures then uploads each frame's planes, and drawFrame binds them to this
 * instance's three texture units and draws. Every method issues GL calls, so it must run on a
 * thread with a current GL context. drawFrame does nothing until buildTextures has run once.
 */
package com.renvovio.newzetta;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 绘制YUV420p帧的着色器程序：Y、U、V三个纹理，在片元着色器中转换为RGB
 */
public class GLProgram {

    /**
     * Clip-space corners in triangle-strip order (bottom-left, bottom-right, top-left, top-right),
     * so two triangles cover the whole viewport.
     */
    public static final float[] squareVertices = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * Paired with squareVertices but with t flipped: the top-left vertex samples t=0, so the first
     * row of each uploaded plane appears at the top of the screen.
     */
    private static final float[] coordVertices = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    private static final String VERTEX_SHADER =
            "attribute vec4 vPosition;\n"
                    + "attribute vec2 a_texCoord;\n"
                    + "varying vec2 tc;\n"
                    + "void main() {\n"
                    + "  gl_Position = vPosition;\n"
                    + "  tc = a_texCoord;\n"
                    + "}\n";

    /**
     * U and V are shifted by 0.5 to centre them on zero, then full-range BT.601 coefficients
     * apply; with y=0.5 and v=0.6, red is 0.5 + 1.402*0.1, about 0.64.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "uniform sampler2D tex_y;\n"
                    + "uniform sampler2D tex_u;\n"
                    + "uniform sampler2D tex_v;\n"
                    + "varying vec2 tc;\n"
                    + "void main() {\n"
                    + "  float y = texture2D(tex_y, tc).r;\n"
                    + "  float u = texture2D(tex_u, tc).r - 0.5;\n"
                    + "  float v = texture2D(tex_v, tc).r - 0.5;\n"
                    + "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n"
                    + "}\n";

    //纹理单元，多个窗口时各用一组
    private final int textureUnit;
    /**
     * Stays -1 before building, and createProgram yields 0 on a link failure, so isProgramBuilt is
     * false in both cases.
     */
    private int program = -1;
    private int positionHandle = -1, coordHandle = -1;
    private int yHandle = -1, uHandle = -1, vHandle = -1;
    private int[] textures;
    private int videoWidth = -1, videoHeight = -1;
    private FloatBuffer vertexBuffer, coordBuffer;

    /**
     * Each instance takes three consecutive units starting at position*3; for example, position 2
     * uses GL_TEXTURE6 to GL_TEXTURE8, so instances sharing a context keep separate bindings.
     */
    public GLProgram(int position) {
        textureUnit = position * 3;
    }

    public boolean isProgramBuilt() {
        return program > 0;
    }

    public void buildProgram() {
        createBuffers(squareVertices);
        coordBuffer = floatBuffer(coordVertices);
        program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionHandle = GLES20.glGetAttribLocation(program, "vPosition");
        coordHandle = GLES20.glGetAttribLocation(program, "a_texCoord");
        yHandle = GLES20.glGetUniformLocation(program, "tex_y");
        uHandle = GLES20.glGetUniformLocation(program, "tex_u");
        vHandle = GLES20.glGetUniformLocation(program, "tex_v");
    }

    public void buildTextures(Buffer y, Buffer u, Buffer v, int width, int height) {
        // Texture names are generated only on the first frame or after a size change; frames of
        // the same size reuse the three names and only re-upload data.
        if (textures == null || width != videoWidth || height != videoHeight) {
            if (textures != null) {
                GLES20.glDeleteTextures(3, textures, 0);
            }
            textures = new int[3];
            GLES20.glGenTextures(3, textures, 0);
            videoWidth = width;
            videoHeight = height;
        }
        loadTexture(textures[0], y, width, height);
        // Chroma planes are half size on each side; a 640x480 frame uploads a 640x480 Y texture
        // and two 320x240 chroma textures, and odd sizes round down.
        loadTexture(textures[1], u, width / 2, height / 2);
        loadTexture(textures[2], v, width / 2, height / 2);
    }

    private void loadTexture(int texture, Buffer data, int width, int height) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Alignment 1 lets rows of any width, such as a 159-byte chroma row, be read tightly
        // packed instead of padded to 4 bytes.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        // GL_LUMINANCE copies each byte into r, g and b, which is why the shader reads only .r;
        // data must hold at least width*height bytes.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, data);
        // The min filter uses no mipmaps because none are generated; in ES 2.0, a mipmap filter
        // would leave the texture incomplete.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // ES 2.0 requires clamp-to-edge for textures whose sides aren't powers of two, which video
        // sizes usually aren't; without it, sampling returns black.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    public void drawFrame() {
        if (textures == null) {
            return;
        }
        GLES20.glUseProgram(program);
        // Stride 8 is two floats per vertex, matching the x,y pairs in both buffers.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(coordHandle, 2, GLES20.GL_FLOAT, false, 8, coordBuffer);
        GLES20.glEnableVertexAttribArray(coordHandle);
        int[] samplers = {yHandle, uHandle, vHandle};
        for (int i = 0; i < 3; i++) {
            // The sampler uniform takes the unit index rather than the GL_TEXTUREn enum; with
            // textureUnit 3, the V plane sits on unit 5.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glUniform1i(samplers[i], textureUnit + i);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glFinish();
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(coordHandle);
    }

    /**
     * drawFrame always draws four vertices from this buffer, so the array must hold four x,y pairs
     * in strip order.
     */
    public void createBuffers(float[] vertices) {
        vertexBuffer = floatBuffer(vertices);
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // Uses a direct buffer in native byte order at 4 bytes per float, as client-side vertex
        // arrays need, and position(0) rewinds it after put so GL reads from the start.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // On failure the log is printed and the program is deleted, and 0 is returned, which
        // isProgramBuilt reports as not built.
        if (status[0] != GLES20.GL_TRUE) {
            System.out.println("GLProgram >>link error: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A compile error is only logged and the shader is still attached, so the failure shows up
        // as a link error in createProgram.
        if (status[0] == 0) {
            System.out.println("GLProgram >>shader error: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }
}
