/*
 * Fades through a brightness uniform. Below progress 0.5 it draws only the old texture, at
 * brightness progress * 2, which rises from 0 toward 1. From 0.5 to 1 it draws only the new
 * texture, at (1 - progress) * 2, which falls from 1 to 0. Progress above 1 draws nothing, and the
 * last phase resets brightness to 1.
 */
package com.valroro.presentation.effects;

import android.opengl.GLES20;

public class FadeThroughBlackTransition extends TransitionEffect
{
	@Override protected void onPhase(boolean last)
	{
		if (!attribsEnabled)
		{
			attribsEnabled = true;
			GLES20.glUniform1f(uniformLocations[Uniform.kUniformAlpha.ordinal()], 1.0f);
		}
		if (progress < 0.5)
		{
			GLES20.glUniform1f(uniformLocations[Uniform.kUniformBrightness.ordinal()], progress * 2);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		}
		else if (progress >= 0.5 && progress <= 1.0f)
		{
			GLES20.glUniform1f(uniformLocations[Uniform.kUniformBrightness.ordinal()], (1 - progress) * 2);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		}
		if (last)
		{
			GLES20.glUniform1f(uniformLocations[Uniform.kUniformBrightness.ordinal()], 1.0f);
		}
	}
}
