/*
 * Runs a transition effect on its own thread, drawing it with OpenGL ES 2 into a TextureView's
 * SurfaceTexture. The constructor registers this object as the view's surface listener. run() then
 * blocks on surfaceLock until onSurfaceTextureAvailable hands over a surface, sets up EGL on it,
 * and draws and swaps frames until the effect reports done or stopped is set.
 * onSurfaceTextureDestroyed sets stopped to end the loop. Afterwards the EGL objects are released,
 * the view is hidden and the owner is told the view is free. Visibility changes are always posted
 * to the Handler's thread rather than made on the render thread.
 */
package com.valroro.presentation.effects;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Handler;
import android.view.TextureView;
import android.view.View;

import com.valroro.o2.api.O2Log;
import com.valroro.presentation.animation.OverlayTransition;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class AnimationRenderer extends Thread implements TextureView.SurfaceTextureListener
{
	private EGL10 egl;
	private EGLDisplay eglDisplay;
	private EGLSurface eglSurface;
	private EGLContext eglContext;
	
	/**
	 * Volatile because onSurfaceTextureDestroyed writes it on the listener's thread while
	 * renderLoop reads it on the render thread.
	 */
	private volatile boolean stopped;
	/**
	 * Guards the surfaceTexture hand-off. run() holds it for the whole of rendering, so the
	 * destroy callback cannot clear the surface until the loop has ended.
	 */
	private Object surfaceLock = new Object();
	private SurfaceTexture surfaceTexture;
	private TransitionEffect renderer = null;
	private boolean firstFrame = true;
    final float[] projectionMatrix = new float[16];
    private int[] textureName = new int[1];
    /**
     * Bound to the looper of the thread that constructs the renderer; the view's visibility is
     * changed only through runnables posted here.
     */
    private Handler handler = new Handler();
	/**
	 * Updated at once by show() and hide(), before the runnable runs, so repeated calls post at
	 * most one runnable per change of state.
	 */
	private boolean visible;
	private Context context;
	public int viewX;
	public int viewY;
	public int viewWidth;
	public int viewHeight;
	private TextureView textureView;
	private OverlayTransition owner;
	
	private Runnable showRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			textureView.setVisibility(View.VISIBLE);
			visible = true;
		};
	};
	
	private Runnable hideRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			textureView.setVisibility(View.INVISIBLE);
			visible = false;
		};
	};
	
	public AnimationRenderer(final Context context, final TextureView textureView, final TransitionEffect renderer, final OverlayTransition owner)
	{
		super("GLViewRenderer");
		
		this.context = context;
		this.viewX = 0;
		this.viewY = 0;
		// One pixel is added to each side, so a 1080x1920 view gives a 1081x1921 viewport and
		// effect size.
		this.viewWidth = textureView.getWidth() + 1;
		this.viewHeight = textureView.getHeight() + 1;
		this.textureView = textureView;
		textureView.setSurfaceTextureListener(this);
		this.owner = owner;
		this.textureName[0] = -1;
		
		this.renderer = renderer;
		this.visible = false;
		// An existing surface is handed over straight away. Otherwise the view is made visible and
		// the surface arrives later through the listener callback.
		if (textureView.isAvailable())
		{
			onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
		}
		else
		{
			show();
		}
	}
	
	private static Object sLock = new Object();
	
	/**
	 * Runs on the render thread with the EGL context current. Each pass sizes and starts the
	 * effect on the first frame, draws, then presents the frame. A failed eglSwapBuffers sets
	 * stopped, which ends the loop.
	 */
	private void renderLoop()
	{
        while (!stopped && !renderer.done)
        {
        	// Copied into locals on each pass because the public view fields can be changed from
        	// other threads.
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
        		// resize() and then start() run exactly once, before the first drawFrame().
        		if (firstFrame)
        		{
        			firstFrame = false;
        			renderer.resize(x, y, width, height);
        			renderer.start();
        		}
        		
                renderer.drawFrame();
        	}
        	
            // Checked again because drawFrame() can finish the effect, or the destroy callback can
            // set stopped, during the frame; the final frame is then not presented.
            if (!stopped && !renderer.done)
            {
            	if (!egl.eglSwapBuffers(eglDisplay, eglSurface))
            	{
            		stopped = true;
            	}
            	// Does nothing after the first frame, because visible is already true by then.
            	show();
            }
        }
	}

	/**
	 * Only logs the error; the callers check the returned handles themselves.
	 */
	private void checkEglError()
	{
	    int error = egl.eglGetError();
	    if (error != EGL10.EGL_SUCCESS) {
	    	O2Log.e("GLViewAnimationRenderer", "EGL error = 0x" + Integer.toHexString(error));
	    }
	}	

	/**
	 * Needs surfaceTexture to be set and runs with surfaceLock held. The steps go in this order:
	 * get the display, initialize it, choose a config, create the context, create the window
	 * surface, make it current. Every failure throws except EGL_BAD_NATIVE_WINDOW, which is only
	 * logged and leaves nothing current.
	 */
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
		// Asks for an ES 2 renderable config with 5, 6 and 5 bits of red, green and blue and no
		// alpha, depth or stencil; only the first match is used.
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
		// Requests a client version 2 context to match the GLES20 calls.
		int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
		eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
		checkEglError();
		
		eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, surfaceTexture, null);
		checkEglError();
		if ((eglSurface == null) || (eglSurface == EGL10.EGL_NO_SURFACE))
		{
			int error = egl.eglGetError();
			if (error == EGL10.EGL_BAD_NATIVE_WINDOW)
			{
				O2Log.e("GLViewAnimationRenderer", "eglCreateWindowSurface returned EGL10.EGL_BAD_NATIVE_WINDOW");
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
	
	/**
	 * Can be called from any thread, because the actual view change is posted to the Handler.
	 */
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
        // Sets an orthographic projection that maps 0..w and 0..h to clip space.
        Matrix.orthoM(projectionMatrix, 0, 0, w, 0, h, -1, 1);
		
		synchronized(surfaceLock)
		{
			// Publishes the surface under the lock and wakes run() if it is waiting.
			this.surfaceTexture = surfaceTexture;
			surfaceLock.notify();
		}
	}

	/**
	 * Stops the loop. Returning true lets the TextureView release the SurfaceTexture itself. This
	 * waits for run() to finish the current frame and release surfaceLock.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(final SurfaceTexture surface)
	{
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
		// Reset so that the effect is resized and started again each time run() executes.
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
					initEgl();
					// The viewport is set once; later size changes are ignored, since
					// onSurfaceTextureSizeChanged does nothing.
					GLES20.glViewport(this.viewX, this.viewY, this.viewWidth, this.viewHeight);
					renderLoop();					
				}
			}
		}
		catch (Exception ex)
		{
			// Any failure, including an EGL setup error, is only logged, so the teardown and the
			// owner notification below still happen.
			O2Log.e("GLViewAnimationRenderer", "rendering failed", ex);
		}
	
		// Destroy egl stuff here
		if (egl != null)
		{
			// Unbinds the context before destroying the surface and the context, then terminates
			// the display.
			egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			egl.eglDestroySurface(eglDisplay, eglSurface);
			egl.eglDestroyContext(eglDisplay, eglContext);
			egl.eglTerminate(eglDisplay);
		}
		
		// Detaches the listener so that later surface callbacks no longer reach this finished
		// thread.
		textureView.setSurfaceTextureListener(null);
		
		hide();
		
		// Called last, after the hide has been posted.
		owner.onRendererFinished(textureView);
	}

}
