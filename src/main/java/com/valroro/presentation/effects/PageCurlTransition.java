/*
 * Curls the old page away while the new page swings into place; both are full-screen quads drawn
 * with the depth test on. Progress is eased, then turned into a rotation matrix and an origin for
 * each texture in turn, and these are set as uniforms before that texture is drawn. GL errors are
 * checked after each call.
 */
package com.valroro.presentation.effects;

import android.opengl.GLES20;

public class PageCurlTransition extends TransitionEffect
{	
	@Override protected void onPhase(boolean last)
	{
		if (!attribsEnabled)
		{
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			GLViewRenderer.checkGlError("glEnable");
			GLES20.glUniform1f(uniformLocations[Uniform.kUniformAlpha.ordinal()], 1.0f);
			attribsEnabled = true;
		}
		float f = progress;
		// Eases progress with 3f² - 2f³: 0 stays 0, 0.5 stays 0.5 and 1 stays 1, with a slow start
		// and a slow end.
		f = (float)(1 * Math.pow(f, 3) + (1 - f) * 3 * Math.pow(f, 2));
		float incline = (float)(Math.PI / 2 * f);
		float incx = (float) -Math.sin(incline);
		float incy = (float) (1 - Math.cos(incline));
		float dir = 1;
		// Bit 0 mirrors the curl direction.
		if ((pattern & 1) != 0) dir = -1f;
		
		float axis[] = new float[] { -1 * 1.0f, 0.2f * dir, 0.1f * dir };
		Matrix2 start = new Matrix2(); // Initial transform
		start.values = new float[] { 1, 0, 0, 0,
				 					 0, 1, 0, 0,
				 					 0, 0, 1, 0,
				 					 0, 0, -1, 1 };
		// The old page starts from a transform that moves it to z = -1, and is then turned by 2.5
		// * f about the tilted axis.
		rotationMatrix = rotateMatrix(start, 2.5f * f, axis);
		GLES20.glUniformMatrix4fv(uniformLocations[Uniform.kUniformRotation.ordinal()], 1, false, rotationMatrix.values, 0);
		GLViewRenderer.checkGlError("glUniformMatrix4fv");
		GLES20.glUniform4f(uniformLocations[Uniform.kUniformOrigin.ordinal()], 0, incx,  4 * incy, 1);
		GLViewRenderer.checkGlError("glUniform4f");
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		GLViewRenderer.checkGlError("glBindTexture");
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLViewRenderer.checkGlError("glDrawArrays");
		axis = new float[] { 0, 0, 1 * dir };
		Matrix2 pageRotation = axisAngleMatrix(0.5f * (f - 1), axis);
		GLES20.glUniformMatrix4fv(uniformLocations[Uniform.kUniformRotation.ordinal()], 1, false, pageRotation.values, 0);
		GLViewRenderer.checkGlError("glUniformMatrix4fv");
		// At f = 1 this origin is (0, 0, -1), which matches the old page's start position. At f =
		// 0 it is (2 * dir, 3.5, -2), off to the side and behind.
		GLES20.glUniform4f(uniformLocations[Uniform.kUniformOrigin.ordinal()], dir * 2 * (1 + incx), 1.5f * (1 + incx) + 2 * (1 - f), -2 + incy, 1);
		GLViewRenderer.checkGlError("glUniform4f");
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
		GLViewRenderer.checkGlError("glBindTexture");
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLViewRenderer.checkGlError("glBindTexture");
		if (last)
		{
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
			GLViewRenderer.checkGlError("glDisable");
		}
	}
}
