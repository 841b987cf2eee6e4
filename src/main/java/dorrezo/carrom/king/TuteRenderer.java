package dorrezo.carrom.king;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws one finger, or two when finger2 is set, each as a side mesh and a top mesh sharing the
 * shader program and texture unit 0 set up by GameRenderer. Mesh buffers are filled by
 * TuteMeshData.initData during construction.
 */
public class TuteRenderer extends GameRenderer {
    FloatBuffer mSidePositions;
    FloatBuffer mTopPositions;
    FloatBuffer mSideTextureCoordinates;
    FloatBuffer mTopTextureCoordinates;

    boolean finger2 = false;
    float finger2X = -.57f;
    float finger2Y = .3f;
    float finger2Z = 0;
    float fingerX = 0;
    float fingerY = -.57f;
    float fingerZ = .3f;

    private int mFingerSkinTextureDataHandle;
    private int mFingerTopTextureDataHandle;
    private int mFingerNailTextureDataHandle;

    public TuteRenderer(final Context c) {
        super(c);

        TuteMeshData.initData(this);
    }

    @Override
    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        // Textures need the GL context created by the base class, so they are loaded after it.
        super.onSurfaceCreated(glUnused, config);
        // Load the texture
        mFingerSkinTextureDataHandle = TextureHelper.loadTexture(mActivityContext, R.drawable.finger_skin);
        mFingerTopTextureDataHandle = TextureHelper.loadTexture(mActivityContext, R.drawable.finger_top);
        mFingerNailTextureDataHandle = TextureHelper.loadTexture(mActivityContext, R.drawable.finger_nail);
    }

    @Override
    public void onDrawFrame(GL10 glUnused) {
        super.onDrawFrame(glUnused);

        // Use our program
        GLES20.glUseProgram(mProgramHandle);

        // Set program handles for finger drawing
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVPMatrix");
        mMVMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVMatrix");
        mTextureUniformHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_Texture");
        mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Position");
        mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_TexCoordinate");

        // Set the active texture unit to texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // DRAW1
        // Reset model matrix
        Matrix.setIdentityM(mModelMatrix, 0);
        // The rotation is applied before the translation, so finger coordinates are remapped:
        // default finger (0, -.57, .3) is placed along rotated axes as (.57, .3, -0).
        Matrix.rotateM(mModelMatrix, 0, -90, 0, 1, 0);
        Matrix.translateM(mModelMatrix, 0, -fingerY, fingerZ, -fingerX);
        // Mesh units are scaled to a tenth of their size after positioning, so translations stay
        // in board units.
        Matrix.scaleM(mModelMatrix, 0, .1f, .1f, .1f);

        drawFingerSide();
        drawFingerTop();

        // DRAW2
        // Reset model matrix
        if (finger2) {
            Matrix.setIdentityM(mModelMatrix, 0);
            // The second finger turns 180 degrees about Y, so its X offset is negated and Y is
            // passed as depth.
            Matrix.rotateM(mModelMatrix, 0, 180, 0, 1, 0);
            Matrix.translateM(mModelMatrix, 0, -finger2X, finger2Z, finger2Y);
            Matrix.scaleM(mModelMatrix, 0, .1f, .1f, .1f);

            // Draw the second finger
            drawFingerSide();
            drawFingerTop();
        }
    }

    private void drawFingerSide() {
        // Pass in the position information
        mSidePositions.position(0);
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false,
                0, mSidePositions);

        GLES20.glEnableVertexAttribArray(mPositionHandle);
        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFingerSkinTextureDataHandle);
        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
        GLES20.glUniform1i(mTextureUniformHandle, 0);
        // Pass in the texture coordinate information
        mSideTextureCoordinates.position(0);
        GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false,
                0, mSideTextureCoordinates);
        GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);

        // Pass in the modelview matrix.
        Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
        // u_MVMatrix receives only view times model; mMVPMatrix is reused as scratch here and
        // overwritten with the full product just below, so this upload must come first.
        GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVPMatrix, 0);

        // This multiplies the modelview matrix by the projection matrix,
        // and stores the result in the MVP matrix
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0);
        // Pass in the combined matrix.
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);

        // Draw
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 336*20);
    }

    private void drawFingerTop() {
        // Pass in the position information
        mTopPositions.position(0);
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false,
                0, mTopPositions);

        GLES20.glEnableVertexAttribArray(mPositionHandle);

        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
        GLES20.glUniform1i(mTextureUniformHandle, 0);
        // Pass in the texture coordinate information
        mTopTextureCoordinates.position(0);
        GLES20.glVertexAttribPointer(mTextureCoordinateHandle, 2, GLES20.GL_FLOAT, false,
                0, mTopTextureCoordinates);
        GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);

        // Pass in the modelview matrix.
        Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVPMatrix, 0);

        // This multiplies the modelview matrix by the projection matrix,
        // and stores the result in the MVP matrix
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0);
        // Pass in the combined matrix.
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);

        // Draw
        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFingerNailTextureDataHandle);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 96);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFingerTopTextureDataHandle);
        // The top mesh is one buffer split by texture: vertices 0 to 95 use the nail texture,
        // vertices 96 to 101 use the top texture. Changing the mesh means changing both ranges.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 96, 6);
    }
}
