/*
 * Dissolves the old texture into the new one, cell by cell, on a 50 by 50 grid. Each phase marks
 * random cells as filled, in proportion to the time since the previous phase. It then rebuilds one
 * quad per cell, whose sixth vertex value is 1 for a filled cell and 0 otherwise, and draws the
 * grid over the old texture. Once duration has passed, only the new texture is drawn.
 */
package com.valroro.presentation.effects;

import android.opengl.GLES20;

public class DissolveTransition extends TransitionEffect
{
	/**
	 * Static, so this elapsed time from the previous phase is shared by every instance; it sets
	 * how many cells the next phase fills.
	 */
	static float lastElapsed = 0;
	
	float[] vertices;
	int[] cellX; // Random cell coordinates in the cells * cells grid
	int[] cellY;
	boolean filled[][];
	float[][] brightness;
	 
	@Override protected void onPhase(boolean last)
	{
		int cells = 50;
		float interval = 1.0f / (float)cells;
		
		// Bit 31 flips each cell's sixth vertex value, so unfilled cells get 1 and filled cells
		// get 0.
		boolean inverted = (pattern & (1 << 31)) != 0;
		
		// When ready is false, blending is set up at the start of each phase and switched off
		// again at its end.
		if (!ready)
		{
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			GLES20.glUniform1f(uniformLocations[Uniform.kUniformAlpha.ordinal()], 1.0f);
		}
		
		frameTime = System.currentTimeMillis();
		if (!attribsEnabled)
		{
			attribsEnabled = true;
			if (ready) GLES20.glEnable(GLES20.GL_DEPTH_TEST); // Enable effects requiring the Z buffer.
			filled = new boolean[cells][cells];
			brightness = new float[cells][cells];
			cellX = new int[cells * cells];
			cellY = new int[cells * cells];
			vertices = new float[6 * cells * cells * floatsPerVertex];
			for (int n = 0; n < cells; ++n)
			{
				for (int m = 0; m < cells; ++m)
				{
					cellX[m * cells + n] = 0;
					cellY[m * cells + n] = 0;
					brightness[n][m] = 0;
					filled[n][m] = false;
				}
			}
		}
		
		// Paint the dissolved cells according to how much time has elapsed.
		float elapsed = (System.currentTimeMillis() - startTime);
		if (elapsed < duration)
		{
			float diff = elapsed - lastElapsed;
			lastElapsed = elapsed;
			
			// Cells due this phase. Example: a 20 ms gap with a 1000 ms duration gives 20 * 2500 /
			// 1000 = 50.
			int painted = (int)(diff * (cells * cells) / duration);
			if (painted > 0)
			{
				int n = 0;
				while (n < painted)
				{
					filled[cellX[n]][cellY[n]] = true;
					brightness[cellX[n]][cellY[n]] = 1;
					++n;
					// Pick a random cell that is not filled yet.
					while (filled[cellX[n]][cellY[n]])
					{
						// Math.random() * 0x7FFF % cells yields a column or row index from 0 to
						// 49.
						cellX[n] = (int)((Math.random() * 0x7FFF) % cells);
						cellY[n] = (int)((Math.random() * 0x7FFF) % cells);
						// Both loops stop once the duration is over, so the search for an unfilled
						// cell cannot run past the end of the effect.
						if (System.currentTimeMillis() - startTime >= duration) break;
					}
					if (System.currentTimeMillis() - startTime >= duration) break;
				}
			}
			
			int vp = 0;
			for (float y = 0; y < cells; ++y)
			{
				float j = y / cells;
				for (float x = 0; x < cells; ++x)
				{
					float i = x / cells;
					float p1[] = new float[] { i, j };
					float p1c[] = new float[] {-1 + 2 * i, -1 + 2 * j };
					float p2[] = new float[] { i + interval, j };
					float p2c[] = new float[] {-1 + 2 * (i + interval), -1 + 2 * j };
					float p3[] = new float[] { i + interval, j + interval };
					float p3c[] = new float[] {-1 + 2 * (i + interval), -1 + 2 * (j + interval) };
					float p4[] = new float[] { i, j + interval };
					float p4c[] = new float[] {-1 + 2 * i, -1 + 2 * (j + interval) };
					float b = brightness[(int)x][(int)y];
					if (inverted) b = 1 - b;
					// Each vertex holds clip coordinates in -1..1, depth 0.001, texture
					// coordinates in 0..1 and the cell's value.
					float[] v1 = { p1c[0], p1c[1], 0.001f, p1[0], p1[1], b };
					float[] v2 = { p2c[0], p2c[1], 0.001f, p2[0], p2[1], b };
					float[] v3 = { p3c[0], p3c[1], 0.001f, p3[0], p3[1], b };
					float[] v4 = { p4c[0], p4c[1], 0.001f, p4[0], p4[1], b };
					copyVertex(vertices, vp + 0, v1);
					copyVertex(vertices, vp + 1, v2);
					copyVertex(vertices, vp + 2, v3);
					copyVertex(vertices, vp + 3, v1);
					copyVertex(vertices, vp + 4, v3);
					copyVertex(vertices, vp + 5, v4);
					vp += 6;
				}
			}
			if (!ready)
			{
				// Draw background:
				float[] bgverts  = { -1, -1, 0, 0, 0, 1,
								 	  1, -1, 0, 1, 0, 1,
								 	 -1,  1, 0, 0, 1, 1,
								      1,  1, 0, 1, 1, 1 };
				// The old texture is drawn before the grid, so the grid's cells are blended over
				// it.
				drawTriangles(GLES20.GL_TRIANGLE_STRIP, bgverts, 4, textures[0]);
			}
			drawTriangles(GLES20.GL_TRIANGLES, vertices, 6 * cells * cells, textures[1]);
		}
		else
		{
			// After the effect is done just render the final texture.
			float[] finalverts = { -1, -1, 0, 0, 0, 1,
	                                1, -1, 0, 1, 0, 1,
	                               -1,  1, 0, 0, 1, 1,
	                                1,  1, 0, 1, 1, 1 };
			drawTriangles(GLES20.GL_TRIANGLE_STRIP, finalverts, 4, textures[1]);
		}

		if (!ready)
		{
			GLES20.glDisable(GLES20.GL_BLEND);
		}
	}
}
