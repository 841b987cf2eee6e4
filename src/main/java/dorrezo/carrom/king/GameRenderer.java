/*
 * Renders a carrom table scene with OpenGL ES 2.0: a tiled room, a table with four legs, the board
 * frame and face, up to twenty pieces, and overlays for aiming. The drawing code only reads the
 * package-visible state fields (piece slots, aim vector, arrows, arcs, cross and camera values),
 * so whatever sets them decides what the next frame shows. The constructor has MeshData fill the
 * vertex FloatBuffers, onSurfaceCreated builds two shader programs and loads the textures,
 * onSurfaceChanged builds the projection, and updateEye builds the view matrix that every draw
 * multiplies in. Each frame runs a textured pass first, then a color pass with depth testing and
 * culling off and additive blending on.
 */
package dorrezo.carrom.king;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView calls these Renderer callbacks on its own rendering thread, and every GL call in
 * this class relies on that thread's current context.
 */
public class GameRenderer implements GLSurfaceView.Renderer
{
	/**
	 * The camera target is fixed at (0, -5, 0). With the eye at (0, 3.5, 0) and up at (0, 0, -1),
	 * the camera looks straight down the -Y axis, and world -Z points up the screen.
	 */
	final float lookX = 0.0f;
	final float lookY = -5.0f;
	final float lookZ = 0.0f;
	/**
	 * Per-slot piece state, read for slots 0 to 19 only. A value of 0 hides the slot, and 3 sinks
	 * the piece slightly. drawCylinder picks the texture from the slot index: slot 0 gets the disk
	 * textures, slot 1 red, slots 2 to 10 white, and any higher slot black.
	 */
	int[] presents = new int[32];
	/**
	 * Board coordinates per slot. onDrawFrame places a piece at world (x, 0.125 + height, -y), so
	 * board y grows toward world -Z.
	 */
	float[] xposPieces = new float[32];
	float[] yposPieces = new float[32];
	/**
	 * When set, the piece is lifted 0.03 above its normal height.
	 */
	boolean [] zRaised = new boolean[32];
	boolean shootingMode = false;
	boolean aboutToCancel = false;
	/**
	 * Aim vector measured from slot 0's piece. The preview clamps it to length 0.2 and draws
	 * nothing when both parts are exactly 0.
	 */
	float shootingX = 0;
	float shootingY = 0;
	float screenWidth = 0;
	float screenHeight = 0;
	/**
	 * Camera state that updateEye accumulates from its deltas and initView resets.
	 */
	float scale = 1;
	float xangle = 0;
	float yangle = 0;
	float eyedisp = 0;
	/**
	 * Chooses the order of the two rotateM calls in updateEye, and so which rotation the vertices
	 * receive first.
	 */
	boolean rotateXFirst = true;
	/**
	 * Rotation in degrees about world Y that drawArcs applies to both arc bodies and all four arc
	 * heads.
	 */
	float arcAngle = 0;
	boolean showArcs = false;
	/**
	 * The cross is two bars whose angles are crossAngle + 45 and crossAngle - 45, so they always
	 * sit 90 degrees apart. Each bar is offset by its own (crossX, crossY) pair.
	 */
	float crossAngle = 0;
	float crossX1 = 0.3f, crossX2 = 0.3f;
	float crossY1 = 0.6f, crossY2 = 0.6f;
	
	/**
	 * Together with a non-zero aim vector and aboutToCancel being false, this enables the
	 * three-copy shot preview in the color pass.
	 */
	boolean readyToShoot = false;

	// queen and spin states a network player may set
	static final int NORMAL = 0;
	static final int UNPUSHED_ON_THE_BOARD = 1;
	static final float SPIN_MOVE_SPOT = 0.01f;
	int queenPushed = NORMAL;
	float spin = 0;
	boolean shooting = false;
	/**
	 * Scratch matrices. mModelMatrix is reset before each object is placed, and mMVPMatrix first
	 * holds model-view and is then reused for the full product in each draw helper.
	 */
	float[] mModelMatrix = new float[16];
	float[] mViewMatrix = new float[16];
	/**
	 * updateEye builds into this spare array and then swaps references. mViewMatrix is therefore
	 * replaced by a single assignment instead of being rewritten in place.
	 */
	private float[] mTmpViewMatrix = new float[16];
	float[] mProjectionMatrix = new float[16];
	private int mBlackTextureDataHandle;
	/**
	 * These handles are looked up again on every frame for whichever program is active, so their
	 * values depend on the pass that is running.
	 */
	int mTextureUniformHandle;
	int mPositionHandle;
	int mColorHandle;
	/**
	 * Assigned in the constructor before MeshData.initData receives this renderer.
	 */
	final int mBytesPerFloat;

	
	/**
	 * Arrow overlay: up to 16 segments, each with a start (arrowX, arrowY), a length and a
	 * Y-rotation angle in degrees. Arrows are drawn only when both arrowReady and showArrows are
	 * true.
	 */
	boolean showArrows = false;
	float[] mMVPMatrix = new float[16];
	float arrowX[] = new float[16];
	float arrowY[] = new float[16];
	float arrowLen[] = new float[16];
	float arrowAngle[] = new float[16];
	int arrowCount = 0;
	/**
	 * Tail thickness and head size in world units. They become the z and x/z scale factors in
	 * drawArrows.
	 */
	float arrowWidth = 0.02f, arrowHeadWidth = 0.06f; 
	boolean arrowReady = false;
	
	/**
	 * Vertex, color and texture-coordinate buffers, filled by MeshData.initData(this). Each draw
	 * helper rewinds its buffer to position 0 before handing it to glVertexAttribPointer.
	 */
	FloatBuffer mCubePositions;
	FloatBuffer mDiskPositions;
	FloatBuffer mCylinderPositions;
	FloatBuffer mCubeTextureCoordinates;
	FloatBuffer mCylinderTextureCoordinates;
	final int mPositionDataSize;
	final int mColorDataSize;
	FloatBuffer mObjectColors;
	FloatBuffer mArrowHeadPositions;
	FloatBuffer mArrowTailPositions;
	FloatBuffer mArrowTailTextureCoordinates;
	FloatBuffer mArcPositions;
	
	
	/**
	 * Two floats (s, t) per vertex in every texture-coordinate buffer.
	 */
	final int mTextureCoordinateDataSize = 2;
	FloatBuffer mFloorPositions;
	FloatBuffer mFloorTextureCoordinates;
	private int mWallTextureDataHandle;
	private int mFloorTextureDataHandle;
	private int mFrameTextureDataHandle;
	private int mChairLegTextureDataHandle;
	private int mDiskTextureDataHandle;
	private int mWhiteTextureDataHandle;
	private int mRedTextureDataHandle;
	private int mRDiskTextureDataHandle;
	private int mHDiskTextureDataHandle;
	private int mWhiteBorderTextureDataHandle;
	private int mBlackBorderTextureDataHandle;
	private int mRedBorderTextureDataHandle;
	private int mDiskBorderTextureDataHandle;
	private int mRDiskBorderTextureDataHandle;
	private int mHDiskBorderTextureDataHandle;
	int mColorProgramHandle;
	int mMVMatrixHandle;
	int mMVPMatrixHandle;
	
	final Context mActivityContext;
    int mProgramHandle;
	

	/**
	 * The final sizes are assigned before this renderer is handed to MeshData.initData while
	 * construction is still in progress. No GL calls are made here, because no surface exists yet.
	 */
	public GameRenderer(final Context activityContext)
	{
		mBytesPerFloat = 4; 
		mPositionDataSize = 3;
		mColorDataSize = 4;

		
	    mActivityContext = activityContext;
	    MeshData.initData(this);
	}
    
    /**
     * The shader sources are read from raw resources through overridable getters. A subclass can
     * supply other text, but the attribute and uniform names that onDrawFrame looks up must still
     * exist in it.
     */
    protected String getVertexShader()
    {
    	return RawResourceReader.readTextFileFromRawResource(mActivityContext, R.raw.per_pixel_vertex_shader);
    }
    
    protected String getFragmentShader()
    {
    	return RawResourceReader.readTextFileFromRawResource(mActivityContext, R.raw.per_pixel_fragment_shader);
    }
    
	protected String getColorVertexShader()
	{
		return RawResourceReader.readTextFileFromRawResource(mActivityContext, R.raw.color_vertex_shader);
	}
	
	protected String getColorFragmentShader()
	{
		return RawResourceReader.readTextFileFromRawResource(mActivityContext, R.raw.color_fragment_shader);
	}

	

	/**
	 * Runs whenever the GL context is created, including after the context is lost. It rebuilds
	 * both programs and every texture, because handles from an earlier context are no longer
	 * valid.
	 */
	@Override
	public void onSurfaceCreated(GL10 glUnused, EGLConfig config) 
	{
		// This blue clear color is overridden by the white one set at the top of every
		// onDrawFrame.
		GLES20.glClearColor(0.0f, 0.0f, 1.0f, 0.0f);
		
		// These are the default states for the textured pass. onDrawFrame turns both off for its
		// color pass and back on at the end, so each frame starts with them enabled.
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        
    	final String vertexShader = getVertexShader(); 	
    	final String fragmentShader = getFragmentShader();
    	
		final int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);		
		final int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);		
		
		// The attribute names must match the names onDrawFrame queries: a_Position and
		// a_TexCoordinate for the textured program, a_Position and a_Color for the color program.
		mProgramHandle = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle, 
				new String[] {"a_Position",  "a_TexCoordinate"});    	
    
    	final String colorVertexShader = getColorVertexShader();
    	final String colorFragmentShader = getColorFragmentShader();
    		
    	final int colorVertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, colorVertexShader);		
    	final int colorFragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, colorFragmentShader);		
    		
    	mColorProgramHandle = ShaderHelper.createAndLinkProgram(colorVertexShaderHandle, colorFragmentShaderHandle, 
    				new String[] {"a_Position", "a_Color"});    	

    	

    	// glGenerateMipmap works on the texture currently bound to GL_TEXTURE_2D, so each call
    	// must directly follow the load it belongs to. The frame, board, floor and wall textures
    	// get mipmaps because their draws set GL_LINEAR_MIPMAP_NEAREST minification.
    	mFrameTextureDataHandle = TextureHelper.loadTexture(mActivityContext, R.drawable.bumpy_bricks_public_domain);
		GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
		mSurfaceTextureDataHandle = TextureHelper.loadTexture(mActivityContext, R.drawable.board_custom);
		GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
	    
		mRedTextureDataHandle = TextureHelper.loadTexture(mActivityContext, R.drawable.red_pieces);
		mWhiteTextureDataHandle = TextureHelper.loadTexture(mActivityContext, R.drawable.white_pieces);
		mBlackTextureDataHandle = TextureHelper.loadTexture(mActivityContext, R.drawable.black_pieces);
		
		mDiskTextureDataHandle = TextureHelper.loadTexture(mActivityContext, R.drawable.disk_piece);
		mHDiskTextureDataHandle = TextureHelper.loadTexture(mActivityContext, R.drawable.hdisk_piece);
		mRDiskTextureDataHandle = TextureHelper.loadTexture(mActivityContext, R.drawable.rdisk_piece);
		
		// The table legs reuse the frame's texture object rather than loading the image a second
		// time. Filter changes made in drawTableLeg therefore also affect drawCube.
		mChairLegTextureDataHandle = mFrameTextureDataHandle;
		mFloorTextureDataHandle = TextureHelper.loadTexture(mActivityContext, R.drawable.tiles_large);
		GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
		mWallTextureDataHandle = TextureHelper.loadTexture(mActivityContext, R.drawable.fiber_wall);
		GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
		
		mRDiskBorderTextureDataHandle = TextureHelper.loadTexture(mActivityContext, R.drawable.rdisk_border);
		mHDiskBorderTextureDataHandle = TextureHelper.loadTexture(mActivityContext, R.drawable.hdisk_border);
		mDiskBorderTextureDataHandle = TextureHelper.loadTexture(mActivityContext, R.drawable.disk_border);
		mWhiteBorderTextureDataHandle = TextureHelper.loadTexture(mActivityContext, R.drawable.white_border);
		mBlackBorderTextureDataHandle = TextureHelper.loadTexture(mActivityContext, R.drawable.black_border);
		mRedBorderTextureDataHandle = TextureHelper.loadTexture(mActivityContext, R.drawable.red_border);
		

	}

	/**
	 * Sets the viewport and a frustum whose half-height is scaleFactor and whose half-width is
	 * ratio times that. For example, 1080x1920 portrait gives ratio 0.5625 and bounds of ±0.263 by
	 * ±0.467, while 1920x1080 landscape gives ±0.533 by ±0.3. Near is 1 and far is 18.
	 */
	@Override
	public void onSurfaceChanged(GL10 glUnused, int width, int height) 
	{

        GLES20.glViewport(0, 0, width, height);	
        screenWidth = width;
        screenHeight = height;
        
		float scaleFactor;
		// A square surface (width equal to height) takes the portrait branch.
		if (width > height)
		{
		  scaleFactor = 0.3f;
		}
		else
		{
		  scaleFactor = 0.467f;
		}

		// Create a new perspective projection matrix. The height will stay the same
		// while the width will vary as per aspect ratio.
		final float ratio = (float) width / height;
		Matrix.frustumM(mProjectionMatrix, 0, -ratio * scaleFactor, ratio * scaleFactor, -scaleFactor, scaleFactor, 1.0f, 18.0f);
	}
	
	/**
	 * Frames are drawn continuously from the shared state, so a change shows on the next frame.
	 */
	void invalidateGraphics()
	{
	}

	/**
	 * Resets the camera to no spin, a -30 degree X tilt, no sideways shift and unit scale. The
	 * view matrix is rebuilt only by updateEye, so these values show after the next updateEye
	 * call, for example one with all-zero deltas.
	 */
	public void initView()
	{
		this.yangle = 0;
		this.xangle = -30.0f;
		this.eyedisp = 0;
		this.scale = 1.0f;
		this.rotateXFirst = true;
		  
		upY = 0;
		upZ = -1.0f;
	}
	float eyeX = 0;
	float eyeY = 3.5f;
	float eyeZ = 0;
	final float upX = 0;
	float upY = 0;
	float upZ = -1.0f;
	/**
	 * Adds the deltas to the stored angles, scale and shift, then rebuilds the view from scratch;
	 * zero deltas simply rebuild the current view. Every Matrix call post-multiplies, so vertices
	 * are scaled first, then receive the two rotations in reverse code order, then the eyedisp
	 * shift along X, then the look-at. With rotateXFirst set, the board therefore spins about Y
	 * before it is tilted about X.
	 */
	public void updateEye(float ydiff, float xdiff, float scalediff, float eyediff)
	{	  
		this.yangle += ydiff;
		this.xangle += xdiff;
		this.scale += scalediff;
		this.eyedisp += eyediff;
		Matrix.setLookAtM(mTmpViewMatrix, 0, eyeX, eyeY, eyeZ, lookX, lookY, lookZ, upX, upY, upZ);	
		Matrix.translateM(mTmpViewMatrix, 0, this.eyedisp, 0, 0);
		if (this.rotateXFirst)
		{
		  Matrix.rotateM(mTmpViewMatrix, 0, this.xangle, 1.0f, 0.0f, 0.0f);
		  Matrix.rotateM(mTmpViewMatrix, 0, this.yangle, 0.0f, 1.0f, 0.0f);
		}
		else
		{
		  Matrix.rotateM(mTmpViewMatrix, 0, this.yangle, 0.0f, 1.0f, 0.0f);
		  Matrix.rotateM(mTmpViewMatrix, 0, this.xangle, 1.0f, 0.0f, 0.0f);
		}
		Matrix.scaleM(mTmpViewMatrix, 0, this.scale, this.scale, this.scale);   
		
		// The old view array becomes the spare array for the next rebuild.
		float[] tmp = mViewMatrix;
		mViewMatrix = mTmpViewMatrix;
		mTmpViewMatrix = tmp;
	}	

	/**
	 * Draws in a fixed order: room and legs, board frame, board face, pieces, and the cancel cross
	 * in the textured program; then the shot preview, arrows and arcs in the color program. The
	 * handle fields are shared by both passes, so each pass looks them up again after
	 * glUseProgram.
	 */
	@Override
	public void onDrawFrame(GL10 glUnused) 
	{
		GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);		
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);		
		
    	GLES20.glUseProgram(mProgramHandle);    
        
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVPMatrix");
        mMVMatrixHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_MVMatrix");
        mTextureUniformHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_Texture");
        

        mPositionHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_Position");
        mTextureCoordinateHandle = GLES20.glGetAttribLocation(mProgramHandle, "a_TexCoordinate");

        // Every texture bind in this class goes to unit 0, which matches the glUniform1i(…, 0)
        // calls in the draw helpers.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        drawBackground();
        
        // The frame and board face are drawn with the identity model matrix, so their meshes are
        // already in world coordinates.
        Matrix.setIdentityM(mModelMatrix, 0);
        drawCube();
    	drawBoardFace();
        // Only slots 0 to 19 are drawn, even though the arrays hold 32 entries.
        for (int i = 0; i < 20; i++)
		{
		  if (presents[i] != 0)
		  {
					float height = 0;
					// Only a state of 3 changes the height: -0.03 * (4 - 3) / 4 = -0.0075. A
					// raised piece then adds 0.03, giving 0.0225; any other non-zero state gives
					// 0, or 0.03 when raised.
					if (presents[i] == 3)
					{
					  height = - 0.03f * (4 - presents[i]) / 4.0f;
                    }
					if (zRaised[i])
					{
					  height += 0.03f;
					}
					Matrix.setIdentityM(mModelMatrix, 0);
					Matrix.translateM(mModelMatrix, 0, xposPieces[i], 0.125f + height, -yposPieces[i]);
					drawCylinder(i, false);
		  }
		}
		// The cross binds a texture and texture coordinates, so it has to be drawn while the
		// textured program is still in use.
		if (aboutToCancel)
		  drawCross();

        // From here on, draws feed a_Color from mObjectColors instead of texture coordinates.
        GLES20.glUseProgram(mColorProgramHandle);  
        
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mColorProgramHandle, "u_MVPMatrix");
        mPositionHandle = GLES20.glGetAttribLocation(mColorProgramHandle, "a_Position");
        mColorHandle = GLES20.glGetAttribLocation(mColorProgramHandle, "a_Color");
        
        // With depth testing and culling off and GL_ONE/GL_ONE blending on, the overlays always
        // show on top and add their color to the scene beneath. The states are restored at the end
        // of the frame.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);  
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);  
        
        // The aim vector is clamped to length 0.2 while keeping its direction; for example, (0.3,
        // 0.4) has length 0.5 and becomes (0.12, 0.16). Copies of slot 0's mesh are then drawn at
        // 1/3, 2/3 and the full offset, here (0.04, 0.053), (0.08, 0.107) and (0.12, 0.16). Board
        // y is negated into world z, as it is for the pieces.
        if (readyToShoot && !aboutToCancel && !(0 == shootingX && 0 == shootingY))
        {
		  float curshootingX = shootingX;
		  float curshootingY = shootingY;
		  float curlen = (float)Math.sqrt(curshootingX * curshootingX
									   + curshootingY * curshootingY);
		  float maxlen = 0.2f;
		  if (curlen > maxlen)
		  {
		    curshootingX = curshootingX / curlen * maxlen;
		    curshootingY = curshootingY / curlen * maxlen;
		  } 
		  for (int h = 1; h <= 3; h++)
		  {
		    float worldindx = xposPieces[0] + curshootingX * h / 3.0f;
		    float worldindy = 0.125f;
		    float worldindz = -yposPieces[0] - curshootingY * h / 3.0f;
		    Matrix.setIdentityM(mModelMatrix, 0);
		    Matrix.translateM(mModelMatrix, 0, worldindx, worldindy, worldindz);
		    drawCylinder(0, true);
		  }
		}
		
		if (arrowReady)
		{          
		  if (showArrows)
		  {
		    drawArrows();
		  }
		}
		
		// Arcs are hidden while shootingMode is set.
		if (showArcs && !shootingMode)
		{
		  drawArcs();
		}
        
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);        
        
		GLES20.glDisable(GLES20.GL_BLEND);
				
	}	

    /** This will be used to pass in model texture coordinate information. */
    int mTextureCoordinateHandle;
        
    /** This is a handle to our texture data. */
    private int mSurfaceTextureDataHandle;	
    /**
     * Draws 6 vertices (two triangles) starting at vertex 78 of the cube buffer with the board
     * texture. drawCube uses vertices 0 to 77 of the same buffer, and both read the same
     * texture-coordinate buffer at matching indices.
     */
    private void drawBoardFace()
    {
		mCubePositions.position(0);		
		GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, 
        		0, mCubePositions);        
		GLES20.glEnableVertexAttribArray(mPositionHandle);     
		         
    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mSurfaceTextureDataHandle);    	
    	// Set filtering
    	GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
 
        // Set the sampler texture unit to our texture, and pass in as a uniform.
        GLES20.glUniform1i(mTextureUniformHandle, 0);             
            	
		// Pass in the texture coordinate information
    	mCubeTextureCoordinates.position(0);
    	GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, 
    			0, mCubeTextureCoordinates);
    	
    	GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);      
                
        // The model-view product is uploaded to u_MVMatrix before the scratch array is reused for
        // the projection product, so the order of these four calls matters. The same sequence
        // appears in every draw helper.
        Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVPMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);                             
        int first = 78;
        int count = 6;
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, first, count);
        
    }

    /**
     * Draws the first 78 vertices (26 triangles) of the cube buffer with the frame texture, using
     * whatever mModelMatrix holds when it is called.
     */
    private void drawCube()
    {                
        // Pass in the position information
		mCubePositions.position(0);		
		GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, 
        		0, mCubePositions);        
		GLES20.glEnableVertexAttribArray(mPositionHandle);     
		         
    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFrameTextureDataHandle);    	
    	// Set filtering
    	GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
 
        // Set the sampler texture unit to our texture, and pass in as a uniform.
        GLES20.glUniform1i(mTextureUniformHandle, 0);             
            	
		// Pass in the texture coordinate information
    	mCubeTextureCoordinates.position(0);
    	GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, 
    			0, mCubeTextureCoordinates);
    	
    	GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);      
                
        Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVPMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);                             
        int first = 0;
        int count = 78;
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, first, count);
        
    }

    /**
     * Slot 0 uses the disk mesh and every other slot uses the cylinder mesh. When transp is true,
     * per-vertex colors replace texture coordinates for the color pass. Vertices 0 to 383 (128
     * triangles) are drawn with a border texture, then vertices 384 to 575 (64 triangles) with a
     * face texture, both chosen from the slot index.
     */
    private void drawCylinder(int i, boolean transp)
    {
    	// Draws two parts: the outer border and the inner texture

        // Pass in the position information
		mCubePositions.position(0);		
		if (i == 0)
		{
		  GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, 
				0, mDiskPositions);    
		  GLES20.glEnableVertexAttribArray(mPositionHandle);	
		}
		else
		{
		  GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, 
		      		0, mCylinderPositions);    
		  GLES20.glEnableVertexAttribArray(mPositionHandle);
		}
		if (transp)
		{
		  // Pass in the color information
		  mObjectColors.position(0);
		  GLES20.glVertexAttribPointer(mColorHandle, mColorDataSize, GLES20.GL_FLOAT, false, 
		    		0, mObjectColors);        
		  GLES20.glEnableVertexAttribArray(mColorHandle);
		}
		else
		{	        
		  GLES20.glUniform1i(mTextureUniformHandle, 0);             
		  mCylinderTextureCoordinates.position(0);
		  GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, 
				0, mCylinderTextureCoordinates);
		  GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);
		}

        Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVPMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);                             

        // The flags are read once, so slot 0's border and face pick the same variant even if the
        // fields change between the two binds. aboutToCancel takes priority over shootingMode.
        boolean aboutToCancel_ = aboutToCancel;
        boolean shootingMode_ = shootingMode;

		if (i == 0)
		{
			if (aboutToCancel_)
			{
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mRDiskBorderTextureDataHandle);    	
			}
			else
			{
				if (shootingMode_)
					
				{
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mHDiskBorderTextureDataHandle);    	
				}
				else
                {
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mDiskBorderTextureDataHandle);    	
                }
			}
		}
		else if (i == 1)
		{
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mRedBorderTextureDataHandle);    	
		}
		else if (i > 1 && i < 11)
		{
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mWhiteBorderTextureDataHandle);    	
		}
		else
		{
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mBlackBorderTextureDataHandle);    	
		}

    	GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 384);	  	                   
		  	
		if (i == 0)
		{
			if (aboutToCancel_)
			{
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mRDiskTextureDataHandle);    	
			}
		    else
			{
				if (shootingMode_)
				{
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mHDiskTextureDataHandle);    	
				}
				else
                {
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mDiskTextureDataHandle);    	
                }
			}
		}
		else if (i == 1)
		{
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mRedTextureDataHandle);    	
		}
		else if (i > 1 && i < 11)
		{
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mWhiteTextureDataHandle);    	
		}
		else
		{
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mBlackTextureDataHandle);    	
		}

    	GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 384, 192);
    }
	/**
	 * Each tail is placed by rotate, scale, then translate. The translate is divided by the scales
	 * so that, after scaling, the offset is (arrowX, 0.11, -arrowY) in the arrow's rotated frame.
	 * For example, with length 0.5 and arrowX 0.1, the scaled offset is 0.2 and becomes 0.1. A
	 * single head is drawn at the last segment's end, x + len, and only when arrowCount is between
	 * 1 and 15.
	 */
	private void drawArrows()
	{		 
		 int i = 0;
		 for (i = 0; i < arrowCount && 16 > i; i++)
		 {
		   // mModelMatrix reset
		   Matrix.setIdentityM(mModelMatrix, 0);
	
		   float xscale = arrowLen[i];
		   float yscale = 0.033f;
		   float zscale = arrowWidth;
		   Matrix.rotateM(mModelMatrix, 0, arrowAngle[i], 0, 1.0f, 0);
		   Matrix.scaleM(mModelMatrix, 0, xscale, yscale, zscale);
           Matrix.translateM(mModelMatrix, 0, arrowX[i]/xscale, 0.11f/yscale, -arrowY[i]/zscale);
           drawArrowTail();
		 }
		 if (arrowCount > 0 && arrowCount < 16)
		 {
           Matrix.setIdentityM(mModelMatrix, 0);
		   float xscale = this.arrowHeadWidth;
		   float yscale = 0.033f;
		   float zscale = this.arrowHeadWidth;
		   Matrix.rotateM(mModelMatrix, 0, this.arrowAngle[arrowCount - 1], 0, 1.0f, 0);
		   Matrix.scaleM(mModelMatrix, 0, xscale, yscale, zscale);
           Matrix.translateM(mModelMatrix, 0, (arrowX[arrowCount - 1] + arrowLen[arrowCount - 1])/xscale,
		   							   0.11f/yscale, -arrowY[arrowCount - 1]/zscale);
           drawArrowHead();
		 }	  
	}

	/**
	 * Draws 21 vertices (seven triangles) of the head mesh with per-vertex colors, so it needs the
	 * color program. The arc heads reuse it.
	 */
	private void drawArrowHead()
	{
	    // Pass in the position information
		mArrowHeadPositions.position(0);		
		GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, 
        		0, mArrowHeadPositions);        
		GLES20.glEnableVertexAttribArray(mPositionHandle);     

		// Pass in the color information
		mObjectColors.position(0);
		GLES20.glVertexAttribPointer(mColorHandle, mColorDataSize, GLES20.GL_FLOAT, false, 
        		0, mObjectColors);        
		GLES20.glEnableVertexAttribArray(mColorHandle);

        Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVPMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);                             
        int first = 0;
        int count = 21;
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, first, count);
	}

	/**
	 * Draws 30 vertices (ten triangles) of the tail mesh with per-vertex colors. drawCrossModel
	 * and drawTableLeg read the same positions with a texture instead.
	 */
	private void drawArrowTail()
	{
	    // Pass in the position information
		mArrowTailPositions.position(0);		
		GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, 
        		0, mArrowTailPositions);        
		GLES20.glEnableVertexAttribArray(mPositionHandle);     
		
		// Pass in the color information
		mObjectColors.position(0);
		GLES20.glVertexAttribPointer(mColorHandle, mColorDataSize, GLES20.GL_FLOAT, false, 
        		0, mObjectColors);        
		GLES20.glEnableVertexAttribArray(mColorHandle);

        Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
        
        GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVPMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);                             
        int first = 0;
        int count = 30;
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, first, count);
	}	

	/**
	 * Each bar is scaled to length 0.15 and width 0.02, and its x offset has 0.075 subtracted,
	 * half that length. As in drawArrows, the offsets are divided by the scale factors; for
	 * example, crossX1 of 0.3 gives 1.5 scaled units, which is 0.225 in the rotated frame.
	 */
	private void drawCross()
	{
              // mModelMatrix reset
              Matrix.setIdentityM(mModelMatrix, 0);
              
              float xscale = 0.15f;
              float yscale = 0.033f;
 
              Matrix.rotateM(mModelMatrix, 0, crossAngle + 45.0f, 0.0f, 1.0f, 0.0f);
              Matrix.scaleM(mModelMatrix, 0, xscale, yscale, 0.02f);
              Matrix.translateM(mModelMatrix, 0, (crossX1 - 0.075f)/xscale,
	                                          0.11f/yscale, -crossY1/0.02f);                       
              drawCrossModel();
              
              Matrix.setIdentityM(mModelMatrix, 0);

              xscale = 0.15f;
              yscale = 0.033f;
              Matrix.rotateM(mModelMatrix, 0, crossAngle - 45.0f, 0.0f, 1.0f, 0.0f);
              Matrix.scaleM(mModelMatrix, 0, xscale, yscale, 0.02f);
              Matrix.translateM(mModelMatrix, 0, (crossX2 - 0.075f)/xscale, 
                                                          0.11f/yscale, -crossY2/0.02f);                       
              drawCrossModel();
	}


	/**
	 * Draws the tail mesh textured with the red disk image, so it must run under the textured
	 * program.
	 */
	private void drawCrossModel()
	{
	    // Pass in the position information
		mArrowTailPositions.position(0);		
		GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, 
        		0, mArrowTailPositions);        
		GLES20.glEnableVertexAttribArray(mPositionHandle);     
		         
    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mRDiskTextureDataHandle);    	
 
        // Set the sampler texture unit to our texture, and pass in as a uniform.
        GLES20.glUniform1i(mTextureUniformHandle, 0);             
            	
		// Pass in the texture coordinate information
    	mArrowTailTextureCoordinates.position(0);
    	GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, 
    			0, mArrowTailTextureCoordinates);
    	
    	GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);      
                
        Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVPMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);                             
        int first = 0;
        int count = 30;
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, first, count);
	}
    
	/**
	 * Draws two mirrored arc bodies, the second rotated a further 180 degrees, and four heads. On
	 * each side, one head sits at arcAngle (side 1) and the other at arcAngle + 128.5 (side -1).
	 */
	private void drawArcs()
	{
          drawArcHead(arcAngle, 1); 
          drawArcHead(arcAngle + 130.0f - 1.5f, -1);
          drawArcHead(arcAngle + 180, 1);
          drawArcHead(arcAngle + 130.0f - 1.5f + 180, -1);

          Matrix.setIdentityM(mModelMatrix, 0);
          Matrix.rotateM(mModelMatrix, 0, arcAngle, 0, 1.0f, 0);
          drawArcModel();

          Matrix.setIdentityM(mModelMatrix, 0);
          Matrix.rotateM(mModelMatrix, 0, arcAngle + 180.0f, 0, 1.0f, 0);
          drawArcModel();
	}

	/**
	 * Rotates by baseDegree - side * 90, scales by (0.04, 0.01, 0.04) and translates so that,
	 * after scaling, the head sits at height 0.11 and 0.29925 along -side * Z. For example, side
	 * -1 with arcAngle 0 rotates by 128.5 + 90 = 218.5 degrees.
	 */
	void drawArcHead(float baseDegree, int side)
	{
	  Matrix.setIdentityM(mModelMatrix, 0);

	  Matrix.rotateM(mModelMatrix, 0, baseDegree - side * 90, 0.0f, 1.0f, 0.0f);

	  Matrix.scaleM(mModelMatrix, 0, 0.04f, 0.01f, 0.04f);
	  Matrix.translateM(mModelMatrix, 0, 0, 11.0f, -side*0.29925f/0.04f);               
	  drawArrowHead();
	}

	/**
	 * Draws 414 vertices (138 triangles) of the arc mesh with per-vertex colors.
	 */
	private void drawArcModel()
	{
	    // Pass in the position information
		mArcPositions.position(0);		
		GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, 
        		0, mArcPositions);        
		GLES20.glEnableVertexAttribArray(mPositionHandle);     

		// Pass in the color information
		mObjectColors.position(0);
		GLES20.glVertexAttribPointer(mColorHandle, mColorDataSize, GLES20.GL_FLOAT, false, 
        		0, mObjectColors);        
		GLES20.glEnableVertexAttribArray(mColorHandle);

        Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVPMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);                             
        int first = 0;
        int count = 414;
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, first, count);
	}

	/**
	 * The floor mesh is shifted by (-6, -1, -6), and four copies of it are rotated 90 degrees
	 * about ±X or ±Z to serve as walls. For each leg, a -90 degree Z rotation turns the leg's
	 * scaled local X (length legheight) into world -Y. Offsets of ±4 and ±8 in scaled units become
	 * ±0.4 in both directions, because the Y scale is 0.1 and the Z scale is 0.05. The legs
	 * therefore stand at (±0.4, 0, ±0.4).
	 */
	private void drawBackground()
	{
	  Matrix.setIdentityM(mModelMatrix, 0);
	  float dist = 6.0f;
	  float height = 1.0f;
	  Matrix.translateM(mModelMatrix, 0, -dist, -height, -dist);
	  drawFloor();

	  Matrix.setIdentityM(mModelMatrix, 0);
	  Matrix.rotateM(mModelMatrix, 0, 90.0f, 1.0f, 0, 0);
	  Matrix.translateM(mModelMatrix, 0, -dist, -dist, -10);
	  drawWall();

	  Matrix.setIdentityM(mModelMatrix, 0);
	  Matrix.rotateM(mModelMatrix, 0, 90.0f, -1.0f, 0, 0);
	  Matrix.translateM(mModelMatrix, 0, -dist, -dist, -2);
	  drawWall();

	  Matrix.setIdentityM(mModelMatrix, 0);
	  Matrix.rotateM(mModelMatrix, 0, 90.0f, 0, 0, 1.0f);
	  Matrix.translateM(mModelMatrix, 0, -2, -dist, -dist);
	  drawWall();

	  Matrix.setIdentityM(mModelMatrix, 0);
	  Matrix.rotateM(mModelMatrix, 0, 90.0f, 0, 0, -1.0f);
	  Matrix.translateM(mModelMatrix, 0, -10, -dist, -dist);
	  drawWall();

	  final float legradius = 0.05f;
	  final float legheight = 1.0f;
	  final float halfdisttablex = 8.0f;
	  final float halfdisttably = 4.0f;
	  Matrix.setIdentityM(mModelMatrix, 0);
	  Matrix.rotateM(mModelMatrix, 0, -90, 0, 0, 1.0f);
	  Matrix.scaleM(mModelMatrix, 0, legheight, legradius * 2, legradius);
	  Matrix.translateM(mModelMatrix, 0, 0, -halfdisttably, -halfdisttablex); 
	  drawTableLeg();
	  Matrix.setIdentityM(mModelMatrix, 0);
	  Matrix.rotateM(mModelMatrix, 0, -90, 0, 0, 1.0f);
	  Matrix.scaleM(mModelMatrix, 0, legheight, legradius * 2, legradius);
	  Matrix.translateM(mModelMatrix, 0, 0, -halfdisttably, halfdisttablex); 
	  drawTableLeg();
	  Matrix.setIdentityM(mModelMatrix, 0);
	  Matrix.rotateM(mModelMatrix, 0, -90, 0, 0, 1.0f);
	  Matrix.scaleM(mModelMatrix, 0, legheight, legradius * 2, legradius);
	  Matrix.translateM(mModelMatrix, 0, 0, halfdisttably, -halfdisttablex); 
	  drawTableLeg();
	  Matrix.setIdentityM(mModelMatrix, 0);
	  Matrix.rotateM(mModelMatrix, 0, -90, 0, 0, 1.0f);
	  Matrix.scaleM(mModelMatrix, 0, legheight, legradius * 2, legradius);
	  Matrix.translateM(mModelMatrix, 0, 0, halfdisttably, halfdisttablex); 
	  drawTableLeg();
	}

	/**
	 * Draws 216 vertices (72 triangles) of the floor mesh with the floor texture. Filter settings
	 * are stored on the bound texture object, so setting them here affects only that texture.
	 */
	private void drawFloor()
	{
		mFloorPositions.position(0);		
		GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, 
        		0, mFloorPositions);        
		GLES20.glEnableVertexAttribArray(mPositionHandle);     
		         
    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mFloorTextureDataHandle);    	
    	// Set filtering
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
 
        // Set the sampler texture unit to our texture, and pass in as a uniform.
        GLES20.glUniform1i(mTextureUniformHandle, 0);             
            	
		// Pass in the texture coordinate information
    	mFloorTextureCoordinates.position(0);
    	GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, 
    			0, mFloorTextureCoordinates);
    	
    	GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);      
                
        Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVPMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);                             
        int first = 0;
        int count = 216;
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, first, count);
        
	}
	
	/**
	 * Uses the same mesh and vertex count as drawFloor, with only the wall texture bound.
	 * drawBackground places each wall through mModelMatrix.
	 */
	private void drawWall()
	{
	    // same as floor
		mFloorPositions.position(0);		
		GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, 
        		0, mFloorPositions);        
		GLES20.glEnableVertexAttribArray(mPositionHandle);     
		         
    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mWallTextureDataHandle);    	
    	// Set filtering
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
 
        // Set the sampler texture unit to our texture, and pass in as a uniform.
        GLES20.glUniform1i(mTextureUniformHandle, 0);             
            	
		// Pass in the texture coordinate information
    	mFloorTextureCoordinates.position(0);
    	GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, 
    			0, mFloorTextureCoordinates);
    	
    	GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);      
                
        Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVPMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);                             
        int first = 0;
        int count = 216;
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, first, count);
		    
	}
	

	/**
	 * Draws 36 vertices (12 triangles) of the tail mesh, six more than drawArrowTail uses, with
	 * the frame texture shared through mChairLegTextureDataHandle.
	 */
	private void drawTableLeg()
	{
	  // Pass in the position information
		mArrowTailPositions.position(0);		
		GLES20.glVertexAttribPointer(mPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, 
        		0, mArrowTailPositions);        
		GLES20.glEnableVertexAttribArray(mPositionHandle);     
		         
    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mChairLegTextureDataHandle);    	
    	// Set filtering
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_NEAREST);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
 
        // Set the sampler texture unit to our texture, and pass in as a uniform.
        GLES20.glUniform1i(mTextureUniformHandle, 0);             
            	
		// Pass in the texture coordinate information
    	mArrowTailTextureCoordinates.position(0);
    	GLES20.glVertexAttribPointer(mTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, 
    			0, mArrowTailTextureCoordinates);
    	
    	GLES20.glEnableVertexAttribArray(mTextureCoordinateHandle);      
                
        Matrix.multiplyMM(mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVMatrixHandle, 1, false, mMVPMatrix, 0);
        Matrix.multiplyMM(mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0);
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);                             
        int first = 0;
        int count = 36;
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, first, count);
	}
}
