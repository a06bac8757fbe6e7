/*
 * Cross-fades between two textures by drawing a full-screen quad of each with alpha blending, the
 * old one first and the new one over it.
 */
package com.valroro.presentation.effects;

import android.opengl.GLES20;

public class CrossFadeTransition extends TransitionEffect
{
	@Override protected void onPhase(boolean last)
	{
		if (!attribsEnabled)
		{
			attribsEnabled = true;
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		}
	
		// With bit 9 set, the alphas run linearly: the old texture gets 1 - progress and the new
		// one gets progress. Otherwise the new texture's alpha runs from 0.5 to 1 and the old
		// one's from 0.5 to 0, so at progress 0 both are drawn at 0.5.
		if ((pattern & (1 << 9)) != 0)
		{
			GLES20.glUniform1f(uniformLocations[Uniform.kUniformAlpha.ordinal()], 1.0f - progress);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
			GLES20.glUniform1f(uniformLocations[Uniform.kUniformAlpha.ordinal()], progress);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		}
		else
		{
			GLES20.glUniform1f(uniformLocations[Uniform.kUniformAlpha.ordinal()], 1 - (progress / 2.0f + 0.5f));
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
			GLES20.glUniform1f(uniformLocations[Uniform.kUniformAlpha.ordinal()], progress / 2.0f + 0.5f);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		}
		if (last)
		{
			GLES20.glDisable(GLES20.GL_BLEND);
			// Restores full alpha so the draws that follow are opaque.
			GLES20.glUniform1f(uniformLocations[Uniform.kUniformAlpha.ordinal()], 1.0f);
		}
	}
}
