/*
 * Runs a transition effect on its own thread, drawing it with OpenGL ES 2 into a TextureView's
 * SurfaceTexture, with the viewport set to a slide rectangle. The EGL handles, surfaceLock, the
 * projection matrix and the viewport rectangle are static, so every instance shares them. The
 * constructor stores the rectangle and, when the view's surface already exists, sets pendingInit
 * so that run() makes the hand-off on the render thread. run() waits for a surface, sets up EGL,
 * draws until the effect is done or stopped is set, and always tears EGL down in a finally block.
 * It then detaches the listener and reports to the owner. Static helpers compile shaders and turn
 * GL errors into exceptions.
 */
package com.valroro.presentation.effects;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Handler;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

import com.valroro.iphone.CopyableRect;
import com.valroro.o2.api.O2Log;
import com.valroro.presentation.SingleSlideView;
import com.valroro.presentation.animation.BaseEffect;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class GLViewRenderer extends Thread implements TextureView.SurfaceTextureListener
{
	/**
	 * Static, so all instances share one set of EGL handles; a second setup overwrites the first
	 * instance's handles.
	 */
	private static EGLDisplay eglDisplay;
	private static EGLSurface eglSurface;
	private static EGLContext eglContext;
	private static EGL10 egl;
	/**
	 * Set by the constructor when the view's surface already exists, and cleared by run() once it
	 * has handed that surface over.
	 */
	private static boolean pendingInit;
	
	private volatile boolean stopped;
	/**
	 * One lock for the whole class. Because run() holds it while rendering, another instance's
	 * run() or destroy callback waits until the current loop ends.
	 */
	private static Object surfaceLock = new Object();
	private SurfaceTexture surfaceTexture;
	private TransitionEffect renderer = null;
	private boolean firstFrame = true;
    final static float[] projectionMatrix = new float[16];
    private int[] textureName = new int[1];
    private Handler handler = new Handler();
	private boolean visible;
	private Context context;
	/**
	 * These static viewport fields keep the rectangle from the most recently constructed instance.
	 */
	public static int viewX;
	public static int viewY;
	public static int viewWidth;
	public static int viewHeight;
	private TextureView textureView;
	private BaseEffect owner;
	
	private Runnable showRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			textureView.setVisibility(View.VISIBLE);
			// The slide view's gesture state is reset on the Handler thread at the moment the view
			// becomes visible.
			slideView.resetGestureState();			
			visible = true;
		};
	};
	
	private Runnable hideRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// Only clears the flag; the view's visibility is left as it is.
			visible = false;
		};
	};
	private static Object staticLock = new Object();
	private SingleSlideView slideView;
	
	public GLViewRenderer(final Context context, final TextureView textureView, final TransitionEffect renderer, final BaseEffect owner, final CopyableRect rect, final SingleSlideView slideView)
	{
		super("GLViewRenderer");
		
		this.context = context;
		GLViewRenderer.viewX = (int)rect.left;
		GLViewRenderer.viewY = (int)rect.top;
		// The float size is cut to an int and then one is added, so a width of 199.6 becomes 199
		// and then 200.
		GLViewRenderer.viewWidth = (int)rect.width() + 1;
		GLViewRenderer.viewHeight = (int)rect.height() + 1;
		
		this.textureView = textureView;
		textureView.setSurfaceTextureListener(this);
		this.owner = owner;
		this.textureName[0] = -1;
		
		this.renderer = renderer;
		this.visible = false;
        
		this.slideView = slideView;
		
		// The surface hand-off is deferred to run(), so that onSurfaceTextureAvailable runs on the
		// render thread.
		if (textureView.isAvailable())
		{
			GLViewRenderer.pendingInit = true;
		}
		else
		{
			GLViewRenderer.pendingInit = false;
			show();
		}
	}
    
    /**
     * Needs a current GL context on the calling thread. The GL error is checked after each call,
     * but the compile status is not; the returned handle is given back unchanged.
     */
    public static int compileShader(final int shaderType, final String source)
    {
        int shader = GLES20.glCreateShader(shaderType);
        checkGlError("glCreateShader");
        GLES20.glShaderSource(shader, source);
        checkGlError("glShaderSource");
        GLES20.glCompileShader(shader);
        checkGlError("glCompileShader");

        return shader; 
    }

    public static void checkGlError(final String op) 
    {
        int error;
        // Logs and then throws on the first error found, so the while loop never goes round a
        // second time.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) 
        {
        	O2Log.e("GLViewRenderer", op + ": glError " + error + " : " + GLU.gluErrorString(error));
            throw new RuntimeException(op + ": glError " + error + " : " + GLU.gluErrorString(error));
        }
    }	

	private void renderLoop()
	{
        while (!stopped && !renderer.done)
        {
        	int width = viewWidth;
        	int height = viewHeight;
        	int x = viewX;
        	int y = viewY;
        	
        	if (renderer == null && !firstFrame)
        	{
                GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        	}
        	else
        	{
        		if (firstFrame)
        		{
        			firstFrame = false;
        			renderer.resize(x, y, width, height);
        			renderer.start();
        		}
        		
                renderer.drawFrame();
        	}
        	
            if (!stopped && !renderer.done)
            {
            	if (!egl.eglSwapBuffers(eglDisplay, eglSurface))
            	{
            		stopped = true;
            	}
            	show();
            }
        }
	}

	private void checkEglError()
	{
		// Skips the check when egl is still null, since the static field is set only inside
		// initEgl.
		if (egl != null)
		{
    		int error = egl.eglGetError();
		    if (error != EGL10.EGL_SUCCESS) {
		    	O2Log.e("GLViewRenderer", "EGL error = 0x" + Integer.toHexString(error));
		    }
		}
	}	
	
	private void initEgl()
	{
		egl = (EGL10)EGLContext.getEGL();
		eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		if (eglDisplay == EGL10.EGL_NO_DISPLAY)
			throw new RuntimeException("eglGetDisplay failed " + GLUtils.getEGLErrorString(egl.eglGetError()));
	
		int versions[] = new int[2];
		if (!egl.eglInitialize(eglDisplay, versions))
			throw new RuntimeException("eglInitialize failed " + GLUtils.getEGLErrorString(egl.eglGetError()));
		
		final int MAGIC = 5;
		final int EGL_OPENGL_ES2_BIT = 4;
		final int[] attribList = {
		        EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
		        EGL10.EGL_RED_SIZE, MAGIC,
		        EGL10.EGL_GREEN_SIZE, MAGIC+1,
		        EGL10.EGL_BLUE_SIZE, MAGIC,
		        EGL10.EGL_ALPHA_SIZE, 0,
		        EGL10.EGL_DEPTH_SIZE, 0,
		        EGL10.EGL_STENCIL_SIZE, 0,
		        EGL10.EGL_NONE };
	    EGLConfig[] configs = new EGLConfig[1];
	    int[] numConfigs = new int[1];
	    if (!egl.eglChooseConfig(eglDisplay, attribList, configs, configs.length, numConfigs)) {
	      throw new IllegalArgumentException("eglChooseConfig failed " + GLUtils.getEGLErrorString(egl.eglGetError()));
	    }
		EGLConfig eglConfig = numConfigs[0] > 0 ? configs[0] : null;
		if (eglConfig == null)
			throw new RuntimeException("eglConfig not initialized");

	    int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
		int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
		eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
		checkEglError();
		
		// A failed window surface creation with EGL_BAD_NATIVE_WINDOW is only logged below,
		// without making anything current, while any other failure throws.
		eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, surfaceTexture, null);
		checkEglError();
		if ((eglSurface == null) || (eglSurface == EGL10.EGL_NO_SURFACE))
		{
			int error = egl.eglGetError();
			if (error == EGL10.EGL_BAD_NATIVE_WINDOW)
			{
				Log.e("GLViewRenderer", "eglCreateWindowSurface returned EGL10.EGL_BAD_NATIVE_WINDOW");
			}
			else
			{
				throw new RuntimeException("eglCreateWindowSurface failed " + GLUtils.getEGLErrorString(error));
			}
		}
		else if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext))
		{
			throw new RuntimeException("eglMakeCurrent failed " + GLUtils.getEGLErrorString(egl.eglGetError()));
		}
	}
	
	public void show()
	{
		if (!this.visible)
		{
			this.visible = true;
			handler.post(showRunnable);
		}
	}
	
	public void hide()
	{
		if (this.visible)
		{
			this.visible = false;
			handler.post(hideRunnable);
		}		
	}

	@Override
	public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, final int w, final int h)
	{
        Matrix.orthoM(projectionMatrix, 0, 0, w, 0, h, -1, 1);
		
		synchronized(surfaceLock)
		{
			this.surfaceTexture = surfaceTexture;
			// Applied only once egl has been set, which can have happened in an earlier instance
			// because the field is static. glViewport acts on whichever context is current on the
			// calling thread.
			if (egl != null)
			{
				GLES20.glViewport(viewX, viewY, viewWidth, viewHeight);
			}
			surfaceLock.notify();
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface)
	{
		// Set before taking the lock, which run() holds while rendering, so the loop ends after
		// the current frame.
		this.stopped = true;
		synchronized(surfaceLock)
		{
			this.surfaceTexture = null;
		}
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
	{
		// not implemented
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface)
	{
		// not implemented
	}
	
	@Override
	public void run()
	{
		// Hands over the surface found in the constructor, on this thread, before waiting on the
		// lock.
		if (pendingInit)
		{
			onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
			pendingInit = false;
		}
		
		firstFrame = true;
		try
		{
			synchronized(surfaceLock)
			{
				// The loop repeats the wait after a spurious wakeup, and it exits without setting
				// up EGL if the surface is destroyed first.
				while (!stopped && surfaceTexture == null)
				{
					try
					{
						surfaceLock.wait();
					}
					catch (InterruptedException e)
					{
						throw new RuntimeException(e);
					}
				}
				
				if (!stopped)
				{
					// The finally block releases the EGL objects even when initEgl() or the loop
					// throws, and it does so while still holding surfaceLock.
					try
					{
						initEgl();

						renderLoop();					
					}
					finally
					{
						// Destroy egl stuff here
						egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
						egl.eglDestroySurface(eglDisplay, eglSurface);
						egl.eglDestroyContext(eglDisplay, eglContext);
						egl.eglTerminate(eglDisplay);
					}
				}
			}
		}
		catch (Exception ex)
		{
			// Failures are only logged, so the listener is still detached and the owner is still
			// notified.
			O2Log.e("GLViewRenderer", "rendering failed", ex);
		}
		
		textureView.setSurfaceTextureListener(null);
		hide();
		
		// Passes true on every path, including after a logged failure.
		owner.didFinishPresentation(owner, true);
	}
}
