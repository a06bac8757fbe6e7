/*
 * Base class for OpenGL ES 2.0 transitions between two bitmaps, drawn as interleaved textured
 * triangles through one shared shader program. Callers pass bitmaps to setBitmaps and timing to
 * configure, then call resize, which compiles the program, looks up uniform and attribute
 * locations, sets the projection, uploads both textures and draws the first image. start stamps
 * the clock, and each drawFrame clears the screen and, until done, runs updateFrame. updateFrame
 * calls the onPhase hook with false on every frame until progress reaches 1. On the next frame it
 * calls onPhase with true, redraws a full-screen quad, deletes all GL objects and stops. The rest
 * of the class is matrix and vertex helpers for subclasses, plus the createEffect factory.
 */
package com.valroro.presentation.effects;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TransitionEffect {

    /**
     * Each ordinal indexes uniformLocations; kUniformCount only sizes that array, so new uniforms
     * must go before it.
     */
    protected enum Uniform { kUniformModelView, kUniformTexture, kUniformBrightness, kUniformAspect,
        kUniformOrigin, kUniformRotation, kUniformAlpha, kUniformCount }

    /**
     * Ordinals index attribLocations; kAttributeCount sizes the array and is never looked up.
     */
    protected enum Attribute { kAttributePosition, kAttributeTexture, kAttributeAlpha, kAttributeCount }

    /**
     * createEffect maps every constant except kEffectCount to a subclass; kEffectCount falls
     * through and yields null.
     */
    public enum EffectType { kFlashEffect, kDissolveEffect, kBlindsEffect, kRippleEffect, kHoneycombEffect,
        kGlitterEffect, kVortexEffect, kShredEffect, kFerrisWheelEffect, kRandomBarsEffect,
        kRandomBarsAnimationEffect, kStripsEffect, kFadeEffect, kEffectCount };

    /**
     * Z offset sent in the origin uniform; it pushes geometry to z = -1, between the near (0.1)
     * and far (100) planes of the projection set in resize.
     */
    protected static int originZ = -1;
    protected static int floatSize = 4;
    /**
     * Interleaved layout of six floats (x, y, z, u, v, alpha) of four bytes each, giving a 24-byte
     * stride with texture at byte 12 and alpha at byte 20.
     */
    protected static int floatsPerVertex = 6;
    public static boolean enabled = true;
    Bitmap fromBitmap;
    Bitmap toBitmap;
    private int programId;
    /**
     * Elapsed time divided by duration; it is not clamped and can pass 1 on the last running
     * frame.
     */
    float progress;
    /**
     * Read as milliseconds, since updateFrame divides a currentTimeMillis difference by it.
     */
    float duration;
    long startTime;
    long frameTime;
    int pattern;
    /**
     * Built in resize and reused by updateFrame, so resize must run before the final frame.
     */
    Matrix2 identityMatrix;
    Matrix2 rotationMatrix;

    int vertexShader;
    int fragmentShader;

    /**
     * Negates x, divides y by the aspect uniform, rotates by rotation, offsets by origin, then
     * projects with modelView, which holds the perspective matrix.
     */
    final protected String vertexShaderSource =
            "precision mediump float;" +
                    "precision lowp int;" +

                    "uniform float aspect;" +
                    "uniform mat4 modelView;" +
                    "uniform mat4 rotation;" +
                    "uniform vec4 origin;" +

                    "attribute highp vec4 vertexCoords;" +
                    "attribute vec2 vertexTexture;" +
                    "attribute float vertexAlpha;" +

                    "varying vec2 v_texCoord;" +
                    "varying float v_texAlpha;" +

                    "void main(void){" +
                    "    v_texAlpha = vertexAlpha;" +
                    "    v_texCoord = vertexTexture;" +
                    "    vec4 coords = vec4(-vertexCoords.x, vertexCoords.y / aspect, vertexCoords.z, 1.0);" +
                    "    vec4 position = (rotation * coords) + origin;" +
                    "    gl_Position = modelView * position;" +
                    "}";

    /**
     * Scales the whole texel by the per-vertex alpha, scales its alpha again by the alpha uniform,
     * then adds brightness times that alpha to all four channels.
     */
    final protected String fragmentShaderSource =
            "precision mediump float;" +
                    "precision lowp int;" +

                    "uniform sampler2D u_map;" +
                    "uniform float brightness;" +
                    "uniform float alpha;" +

                    "varying vec2 v_texCoord;" +
                    "varying float v_texAlpha;" +
                    "varying lowp vec4 colorOut;" +

                    "void main(void){" +
                    "    vec4 fColor = v_texAlpha * texture2D(u_map, v_texCoord);" +
                    "    fColor.a =  fColor.a * alpha;" +
                    "    gl_FragColor = fColor + vec4(brightness * fColor.a);" +
                    "}";

    protected boolean ready = false;
    protected boolean attribsEnabled = false;
    protected boolean restartPending = false;
    /**
     * Index 0 holds the from texture and index 1 the to texture; both are deleted together on the
     * final frame.
     */
    int[] textures = new int[2];
    protected boolean done = false;
    int[] vertexBuffer = new int[1];
    int width = 512;
    int height = 512;
    /**
     * Filled in resize; entries stay 0 until then.
     */
    int[] uniformLocations = new int[Uniform.kUniformCount.ordinal()];
    int[] attribLocations = new int[Attribute.kAttributeCount.ordinal()];

    /**
     * Sixteen floats in column-major order, as read by multiplyMatrices and by glUniformMatrix4fv
     * with transpose false; a new instance is all zeros, not identity.
     */
    protected class Matrix2 {
        float[] values = new float[16];
    }

    /**
     * Uses only the first three components, so any w component is ignored.
     */
    static double vectorLength(float[] vector) {
        return Math.sqrt(Math.pow(vector[0], 2) + Math.pow(vector[1], 2) + Math.pow(vector[2], 2));
    }

    /**
     * Returns a new, unconfigured instance; the caller still needs setBitmaps, configure, resize
     * and start.
     */
    public static TransitionEffect createEffect(EffectType effectType) {
        TransitionEffect effect = null;
        switch (effectType) {
            case kFlashEffect:
                effect = new FadeThroughBlackTransition();
                break;
            case kDissolveEffect:
                effect = new DissolveTransition();
                break;
            case kBlindsEffect:
                effect = new BlindsTransition();
                break;
            case kRippleEffect:
                effect = new RingWaveScene();
                break;
            case kHoneycombEffect:
                effect = new HexGridScene();
                break;
            case kGlitterEffect:
                effect = new WaveTransition();
                break;
            case kVortexEffect:
                effect = new WaveRenderer();
                break;
            case kShredEffect:
                effect = new ParticleWaveRenderer();
                break;
            case kFerrisWheelEffect:
                effect = new PageCurlTransition();
                break;
            case kRandomBarsEffect:
                effect = new ColumnBarsScene();
                break;
            case kRandomBarsAnimationEffect:
                effect = new DecayBarsScene();
                break;
            case kStripsEffect:
                effect = new GridWaveRenderer();
                break;
            case kFadeEffect:
                effect = new CrossFadeTransition();
                break;
        }
        return effect;
    }

    /**
     * Cubic ease 3t²(1-t)+t³, which is 3t²-2t³: slow at both ends, with t=0.5 giving 0.5 and
     * t=0.25 giving 0.15625; inputs outside 0..1 are pinned to 0 or 1.
     */
    protected float ease(float t) {
        float sq = (float) (3 * Math.pow(t,2) * (1-t) + Math.pow(t,3));
        if (t >= 1) {
            sq = 1;
        }
        if (t <= 0) {
            sq = 0;
        }
        return sq;
    }

    /**
     * Needs a current GL context on the calling thread and leaves the new texture bound when it
     * returns.
     */
    int loadTexture(Bitmap bitmap) {
        int[] textureName = new int[1];

        GLES20.glGenTextures(1, textureName, 0);
        GLViewRenderer.checkGlError("glGenTextures");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureName[0]);
        GLViewRenderer.checkGlError("glBindTexture");
        // Nearest filtering without mipmaps plus clamp-to-edge wrapping are what OpenGL ES 2.0
        // needs to sample non-power-of-two bitmaps.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLViewRenderer.checkGlError("glTexParameteri");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);
        GLViewRenderer.checkGlError("glTexParameteri");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLViewRenderer.checkGlError("glTexParameteri");
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLViewRenderer.checkGlError("glTexParameteri");
        // Uploads level 0 at the bitmap's own size and format.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLViewRenderer.checkGlError("texImage2D");

        return textureName[0];
    }


    /**
     * Builds a column-major perspective projection; verticalAngle is in degrees and is turned into
     * radians before the tangent.
     */
    protected Matrix2 perspective(float verticalAngle, float aspectRatio,
                                  float nearPlane, float farPlane) {
        Matrix2 result = new Matrix2();

        // f is the cotangent of half the field of view; at 90 degrees f = 1/tan(45°) = 1.
        float f = (float) (1.0 / Math.tan((float) (verticalAngle * (Math.PI / 180)) / 2));
        // A negative aspectRatio, as passed by resize, makes the first entry negative and mirrors
        // x.
        result.values = new float[] {
                f / aspectRatio, 0.0f, 0.0f, 0.0f,
                0.0f, f, 0.0f, 0.0f,
                0.0f, 0.0f, (farPlane + nearPlane) / (nearPlane - farPlane), -1.0f,
                0.0f, 0.0f, (2.0f * farPlane * nearPlane) / (nearPlane - farPlane), 0.0f };
        return result;
    }

    /**
     * Builds a column-major rotation of angle radians about axis v, using Rodrigues' formula on
     * the normalized axis.
     */
    protected Matrix2 axisAngleMatrix(float angle, float[] v) {
        Matrix2 result = new Matrix2();

        //Calculates unit vector
        float[] u = normalize(v);

        // With angle 0, fCos = 1, fInvCos = 0 and fSin = 0, so the result is exactly identity for
        // any non-zero axis.
        float fCos = (float) Math.cos(angle);
        float fInvCos = 1.0f - fCos;
        float fSin = (float) Math.sin(angle);

        result.values[0] = fCos + (fInvCos*u[0]*u[0]);
        result.values[1] = (fInvCos*u[0]*u[1]) + (u[2]*fSin);
        result.values[2] = (fInvCos*u[0]*u[2]) - (u[1]*fSin);
        result.values[3] = 0.0f;
        result.values[4] = (fInvCos*u[0]*u[1]) - (u[2]*fSin);
        result.values[5] = fCos + (fInvCos*u[1]*u[1]);
        result.values[6] = (fInvCos*u[1]*u[2]) + (u[0]*fSin);
        result.values[7] = 0.0f;
        result.values[8] = (fInvCos*u[0]*u[2]) + (u[1]*fSin);
        result.values[9] = (fInvCos*u[1]*u[2]) - (fSin*u[0]);
        result.values[10] = fCos + (fInvCos*u[2]*u[2]);
        result.values[11] = 0.0f;
        result.values[12] = 0.0f;
        result.values[13] = 0.0f;
        result.values[14] = 0.0f;
        result.values[15] = 1.0f;

        return result;
    }

    /**
     * Post-multiplies, so the new rotation is applied to a point before input is.
     */
    Matrix2 rotateMatrix(Matrix2 input, float angle, float[] axis) {
        return multiplyMatrices(input, axisAngleMatrix(angle, axis));
    }



    /**
     * Returns A·B as a new matrix, leaving both inputs untouched; element (row r, column c) sits
     * at index c*4+r.
     */
    protected Matrix2 multiplyMatrices(Matrix2 A, Matrix2 B)
    {
        Matrix2 C = new Matrix2();
        // Unrolled product of two column-major 4x4 matrices
        C.values[0] =  A.values[0] * B.values[0] + A.values[4] * B.values[1] + A.values[8] * B.values[2] + A.values[12] * B.values[3];
        C.values[4] =  A.values[0] * B.values[4] + A.values[4] * B.values[5] + A.values[8] * B.values[6] + A.values[12] * B.values[7];
        C.values[8] =  A.values[0] * B.values[8] + A.values[4] * B.values[9] + A.values[8] * B.values[10] + A.values[12] * B.values[11];
        C.values[12] =  A.values[0] * B.values[12] + A.values[4] * B.values[13] + A.values[8] * B.values[14] + A.values[12] * B.values[15];

        C.values[1] =  A.values[1] * B.values[0] + A.values[5] * B.values[1] + A.values[9] * B.values[2] + A.values[13] * B.values[3];
        C.values[5] =  A.values[1] * B.values[4] + A.values[5] * B.values[5] + A.values[9] * B.values[6] + A.values[13] * B.values[7];
        C.values[9] =  A.values[1] * B.values[8] + A.values[5] * B.values[9] + A.values[9] * B.values[10] + A.values[13] * B.values[11];
        C.values[13] =  A.values[1] * B.values[12] + A.values[5] * B.values[13] + A.values[9] * B.values[14] + A.values[13] * B.values[15];

        C.values[2] =  A.values[2] * B.values[0] + A.values[6] * B.values[1] + A.values[10] * B.values[2] + A.values[14] * B.values[3];
        C.values[6] =  A.values[2] * B.values[4] + A.values[6] * B.values[5] + A.values[10] * B.values[6] + A.values[14] * B.values[7];
        C.values[10] =  A.values[2] * B.values[8] + A.values[6] * B.values[9] + A.values[10] * B.values[10] + A.values[14] * B.values[11];
        C.values[14] =  A.values[2] * B.values[12] + A.values[6] * B.values[13] + A.values[10] * B.values[14] + A.values[14] * B.values[15];

        C.values[3] =  A.values[3] * B.values[0] + A.values[7] * B.values[1] + A.values[11] * B.values[2] + A.values[15] * B.values[3];
        C.values[7] =  A.values[3] * B.values[4] + A.values[7] * B.values[5] + A.values[11] * B.values[6] + A.values[15] * B.values[7];
        C.values[11] =  A.values[3] * B.values[8] + A.values[7] * B.values[9] + A.values[11] * B.values[10] + A.values[15] * B.values[11];
        C.values[15] =  A.values[3] * B.values[12] + A.values[7] * B.values[13] + A.values[11] * B.values[14] + A.values[15] * B.values[15];

        return C;
    }

    /**
     * Resets timing and the done flag; it does not clear restartPending or progress.
     */
    public void start() {
        startTime = System.currentTimeMillis();
        frameTime = startTime;
        attribsEnabled = false;
        done = false;

        // Depth testing is off, so later draws cover earlier ones in draw order.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }

    /**
     * The duration divides elapsed milliseconds; with 0, progress becomes Infinity after the first
     * elapsed millisecond and the transition ends on that frame.
     */
    public void configure(float duration, int pattern) {
        this.pattern = pattern;
        this.duration = duration;
    }

    /**
     * Each call builds a new program, buffer and textures and makes the program current, so it
     * also sets up all the GL state the transition needs.
     */
    void resize(int x, int y, int width, int height) {
        this.width = width;
        this.height = height;
        GLES20.glViewport(x, y, this.width, this.height);

        // The program must be current before glUniform calls, which apply to the program in use.
        initProgram();

        uniformLocations[Uniform.kUniformAspect.ordinal()] = GLES20.glGetUniformLocation(programId, "aspect");
        GLViewRenderer.checkGlError("glGetUniformLocation");
        uniformLocations[Uniform.kUniformModelView.ordinal()] = GLES20.glGetUniformLocation(programId, "modelView");
        GLViewRenderer.checkGlError("glGetUniformLocation");
        uniformLocations[Uniform.kUniformBrightness.ordinal()] = GLES20.glGetUniformLocation(programId, "brightness");
        GLViewRenderer.checkGlError("glGetUniformLocation");
        uniformLocations[Uniform.kUniformAlpha.ordinal()] = GLES20.glGetUniformLocation(programId, "alpha");
        GLViewRenderer.checkGlError("glGetUniformLocation");
        uniformLocations[Uniform.kUniformOrigin.ordinal()] = GLES20.glGetUniformLocation(programId, "origin");
        GLViewRenderer.checkGlError("glGetUniformLocation");
        uniformLocations[Uniform.kUniformRotation.ordinal()] = GLES20.glGetUniformLocation(programId, "rotation");
        GLViewRenderer.checkGlError("glGetUniformLocation");

        attribLocations[Attribute.kAttributePosition.ordinal()] = GLES20.glGetAttribLocation(programId, "vertexCoords");
        GLViewRenderer.checkGlError("glGetAttribLocation");
        attribLocations[Attribute.kAttributeTexture.ordinal()] = GLES20.glGetAttribLocation(programId, "vertexTexture");
        GLViewRenderer.checkGlError("glGetAttribLocation");
        attribLocations[Attribute.kAttributeAlpha.ordinal()] = GLES20.glGetAttribLocation(programId, "vertexAlpha");
        GLViewRenderer.checkGlError("glGetAttribLocation");

        // Negative height-to-width ratio: a 1080x1920 portrait view gives -1.7778, and a 1920x1080
        // landscape view gives -0.5625.
        float aspect = -(float)this.height/this.width;
        GLES20.glUniform1f(uniformLocations[Uniform.kUniformAspect.ordinal()], aspect);
        GLViewRenderer.checkGlError("glUniformMatrix4fv");
        // Field of view is derived linearly from the aspect ratio
        float fov = 90;
        // For -1.7778 this gives 45.34*1.7778 + 6.02 ≈ 86.6 degrees; for -0.5625 the else branch
        // gives -45 + 166.24 = 121.24; exactly -1 (a square) keeps 90.
        if (aspect < -1.0) {
            fov = (float) (-45.34 * aspect + 6.02);
        }
        else if (aspect > -1.0) {
            fov = (float) (80.0f * aspect + 166.24);
        }
        Matrix2 perspective = perspective(fov, aspect, 0.1f, 100);
        GLES20.glUniformMatrix4fv(uniformLocations[Uniform.kUniformModelView.ordinal()], 1, false, perspective.values, 0);
        GLViewRenderer.checkGlError("glUniformMatrix4fv");

        // Identity matrix written out in full because a new Matrix2 starts as all zeros.
        Matrix2 matrix = new Matrix2();
        matrix.values = new float[] {1,0,0,0,
                0,1,0,0,
                0,0,1,0,
                0,0,0,1};
        identityMatrix = matrix;
        // A zero-angle rotation equals identity, so the shader starts with no rotation.
        rotationMatrix = rotateMatrix(identityMatrix, 0.0f, new float[]{0.0f, 0.0f, 1.0f});
        GLES20.glUniformMatrix4fv(uniformLocations[Uniform.kUniformRotation.ordinal()], 1, false, rotationMatrix.values, 0);
        GLViewRenderer.checkGlError("glUniformMatrix4fv");

        GLES20.glUniform4f(uniformLocations[Uniform.kUniformOrigin.ordinal()], 0, 0, originZ, 1);
        GLViewRenderer.checkGlError("glUniform4f");
        // One buffer name is shared by every drawTriangles call, which refills it each time.
        GLES20.glGenBuffers(1, vertexBuffer, 0);
        GLViewRenderer.checkGlError("glGenBuffers");

        // Full-screen quad as a triangle strip: four corners at z=0, texture coordinates spanning
        // 0..1 and alpha 1.
        float[] vertices = new float[]{
                -1.0f, -1.0f, 0.0f, 0.0f, 0.0f, 1.0f,
                1.0f, -1.0f, 0.0f, 1.0f, 0.0f, 1.0f,
                -1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f,
                1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f
        };

        //Upload both bitmaps as textures
        if (fromBitmap != null) {
            // With no from bitmap, textures[0] keeps its earlier value, which is 0 on first use,
            // so the first draw samples no uploaded image.
            textures[0] = loadTexture(fromBitmap);
        }
        // The to bitmap is uploaded unconditionally, so setBitmaps must supply it before resize.
        textures[1] = loadTexture(toBitmap);

        // Draws the starting image right after setup so the first frame is not blank.
        drawTriangles(GLES20.GL_TRIANGLE_STRIP, vertices, 4, textures[0]);
    }

    /**
     * vertices must hold vertexCount*6 floats in the interleaved layout; texture is a GL texture
     * name.
     */
    void drawTriangles(int primitive, float[] vertices, int vertexCount, int texture) {
        // A direct buffer in native byte order is required for GL to read it; position(0) rewinds
        // it after put.
        FloatBuffer vertexFloatBuffer = ByteBuffer.allocateDirect(vertices.length * floatSize).
                order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexFloatBuffer.put(vertices).position(0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffer[0]);
        GLViewRenderer.checkGlError("glBindBuffer");
        // Stream-draw usage fits data that is replaced on every call.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexFloatBuffer.capacity() * floatSize, vertexFloatBuffer, GLES20.GL_STREAM_DRAW);
        GLViewRenderer.checkGlError("glBufferData");

        // glVertexAttribPointer records the buffer bound at that moment, so the buffer has to be
        // bound above before this block; start sets attribsEnabled back to false.
        if (!attribsEnabled) {
            // Binds the vertex positions to the target shader variable and describes their data format.
            GLES20.glEnableVertexAttribArray(attribLocations[Attribute.kAttributePosition.ordinal()]);
            GLViewRenderer.checkGlError("glEnableVertexAttribArray");
            // Position: three floats at byte offset 0 of each 24-byte vertex.
            GLES20.glVertexAttribPointer(attribLocations[Attribute.kAttributePosition.ordinal()], 3, GLES20.GL_FLOAT, false, floatsPerVertex * floatSize, 0);
            GLViewRenderer.checkGlError("glVertexAttribPointer");

            // Binds the texture coordinates to the target shader variable and describes their data format.
            GLES20.glEnableVertexAttribArray(attribLocations[Attribute.kAttributeTexture.ordinal()]);
            GLViewRenderer.checkGlError("glEnableVertexAttribArray");
            // Texture coordinates: two floats starting at byte 12.
            GLES20.glVertexAttribPointer(attribLocations[Attribute.kAttributeTexture.ordinal()], 2, GLES20.GL_FLOAT, false, floatsPerVertex * floatSize, 3 * floatSize);
            GLViewRenderer.checkGlError("glVertexAttribPointer");

            // Binds the alpha values to the target shader variable and describes their data format.
            GLES20.glEnableVertexAttribArray(attribLocations[Attribute.kAttributeAlpha.ordinal()]);
            GLViewRenderer.checkGlError("glEnableVertexAttribArray");
            // Alpha: one float starting at byte 20.
            GLES20.glVertexAttribPointer(attribLocations[Attribute.kAttributeAlpha.ordinal()], 1, GLES20.GL_FLOAT, false, floatsPerVertex * floatSize, 5 * floatSize);
            GLViewRenderer.checkGlError("glVertexAttribPointer");
        }

        // Binds the texture referenced by id.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLViewRenderer.checkGlError("glBindTexture");

        GLES20.glDrawArrays(primitive, 0, vertexCount);
        GLViewRenderer.checkGlError("glDrawArrays");

        // Unbinding afterwards does not detach the attribute pointers, which still refer to
        // vertexBuffer[0].
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLViewRenderer.checkGlError("glBindTexture");

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLViewRenderer.checkGlError("glBindBuffer");

    }

    /**
     * Only stores the references; the upload happens in resize.
     */
    public void setBitmaps(Bitmap from, Bitmap to) {
        fromBitmap = from;
        toBitmap = to;
    }

    /**
     * Hook for subclasses, empty here: updateFrame passes false on each running frame and true
     * once on the final frame.
     */
    protected void onPhase(boolean newPhase) {

    }

    /**
     * vertexIndex counts vertices, not floats. Example: vertexIndex 3 writes floats 18 to 23.
     */
    protected void copyVertex(float[] destination, int vertexIndex,
                              float[] vertex) {
        // For vertex 3: 3*6 = 18, so floats 18 to 23 are written; vertex needs at least six
        // entries.
        int destinationOffset = vertexIndex * floatsPerVertex;

        for (int i = 0; i < floatsPerVertex; ++i)
            destination[destinationOffset + i] = vertex[i];
    }

    /**
     * Angle in radians: centre (0,0), radius 1 and angle π/2 give about (0, 1, z).
     */
    protected float[] polarToPoint3(float x, float y, float radius,
                                    float angle, float z) {
        return new float[] {
                (float) (x + radius * Math.cos(angle)),
                (float) (y + radius * Math.sin(angle)),
                z
        };
    }

    /**
     * Reads the array row by row: values[0..2], [4..6] and [8..10] are the linear part and
     * values[3], [7], [11] are the translation; values[12..15] are ignored.
     */
    protected float[] transformPoint(float[] point, Matrix2 matrix) {
        float[] result = new float[3];

        result[0] = point[0] * matrix.values[0] + point[1] * matrix.values[1] + point[2] * matrix.values[2] + matrix.values[3];
        result[1] = point[0] * matrix.values[4] + point[1] * matrix.values[5] + point[2] * matrix.values[6] + matrix.values[7];
        result[2] = point[0] * matrix.values[8] + point[1] * matrix.values[9] + point[2] * matrix.values[10] + matrix.values[11];

        return result;
    }

    /**
     * coord and texCoord together must hold five floats (normally 3 + 2); more throws
     * ArrayIndexOutOfBoundsException, and fewer puts alpha in an earlier slot and leaves trailing
     * zeros.
     */
    protected float[] appendVertex(float[] coord, float[] texCoord, float alpha) {
        float[] vertex = new float[floatsPerVertex];
        int index = 0;
        for (float aCoord : coord) {
            vertex[index++] = aCoord;
        }
        for (float aTexCoord : texCoord) {
            vertex[index++] = aTexCoord;
        }
        vertex[index] = alpha;
        return vertex;
    }

    /*
     * Clamp a number to be no larger than 1
     */
    float clamp(float value) {
        // No lower bound: 1.3 becomes 1 but -0.2 stays -0.2.
        return (float) Math.min(value, 1.0);
    }


    /**
     * Shader ids are kept in fields so the final frame of updateFrame can delete them.
     */
    void initProgram() {
        int vertexShaderId = GLViewRenderer.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderSource);
        int fragmentShaderId = GLViewRenderer.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderSource);
        vertexShader = vertexShaderId;
        fragmentShader = fragmentShaderId;

        programId = GLES20.glCreateProgram();
        GLViewRenderer.checkGlError("glCreateProgram");
        GLES20.glAttachShader(programId, vertexShaderId);
        GLViewRenderer.checkGlError("glAttachShader");
        GLES20.glAttachShader(programId, fragmentShaderId);
        GLViewRenderer.checkGlError("glAttachShader");
        GLES20.glLinkProgram(programId);
        GLViewRenderer.checkGlError("glLinkProgram");
        // Leaves the program current for the uniform lookups and uploads done next in resize.
        GLES20.glUseProgram(programId);
        GLViewRenderer.checkGlError("glUseProgram");
    }

    /**
     * Two-dimensional form of polarToPoint3, also taking the angle in radians.
     */
    protected float[] polarToPoint2(float x, float y, float radius, float angle) {
        return new float[]{(float) (x + radius * Math.cos(angle)), (float) (y + radius * Math.sin(angle))};
    }

    /**
     * A zero-length vector divides zero by zero and yields NaN components.
     */
    protected float[] normalize(float[] v) {
        return new float[]{(float) (v[0]/vectorLength(v)), (float) (v[1]/vectorLength(v)), (float) (v[2]/vectorLength(v))};
    }

    /**
     * The clear runs even after done, so a finished transition shows only the cleared buffer.
     */
    protected void drawFrame() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        if (!done)
            updateFrame();
    }

    protected void updateFrame() {
        long currentTime = System.currentTimeMillis();

        // Example: 750 ms after start with duration 1500 gives progress 0.5.
        progress = ((float) (currentTime - startTime)) / duration;

        // The end takes two frames: the frame where progress reaches 1 still calls onPhase(false)
        // and only sets this flag, then this branch runs on the next frame.
        if (restartPending) {
            progress = 0;
            restartPending = false;
            onPhase(true);

            float[] vertices = new float[]{
                    -1.0f, -1.0f, 0.0f, 0.0f, 0.0f, 1.0f,
                    1.0f, -1.0f, 0.0f, 1.0f, 0.0f, 1.0f,
                    -1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f,
                    1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f
            };

            // Resets rotation and origin to their starting values so the closing quad is drawn
            // flat and unmoved.
            rotationMatrix = rotateMatrix(identityMatrix, 0.0f, new float[]{0.0f, 0.0f, 1.0f});
            GLES20.glUniformMatrix4fv(uniformLocations[Uniform.kUniformRotation.ordinal()], 1, false, rotationMatrix.values, 0);
            GLViewRenderer.checkGlError("glUniformMatrix4fv");
            GLES20.glUniform4f(uniformLocations[Uniform.kUniformOrigin.ordinal()], 0, 0, originZ, 1);
            GLViewRenderer.checkGlError("glUniform4f");
            // Draws textures[0] over the whole screen as the closing image before teardown.
            drawTriangles(GLES20.GL_TRIANGLE_STRIP, vertices, 4, textures[0]);
            // Deletes every GL object made in resize; after this, drawing needs another resize.
            GLES20.glDeleteBuffers(1, vertexBuffer, 0);
            GLViewRenderer.checkGlError("glDeleteBuffers");
            GLES20.glDeleteTextures(2, textures, 0);
            GLViewRenderer.checkGlError("glDeleteTextures");
            GLES20.glDeleteShader(vertexShader);
            GLViewRenderer.checkGlError("glDeleteShader");
            GLES20.glDeleteShader(fragmentShader);
            GLViewRenderer.checkGlError("glDeleteShader");
            GLES20.glDeleteProgram(programId);
            GLViewRenderer.checkGlError("glDeleteProgram");
            // Stops drawFrame from calling updateFrame again.
            done = true;
        } else {
            onPhase(false);
        }

        // Set after the frame's drawing, so onPhase(false) can see progress above 1 once.
        if (progress >= 1.0f) {
            restartPending = true;
        }
    }
}
