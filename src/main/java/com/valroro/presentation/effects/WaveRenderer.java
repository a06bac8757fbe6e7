/*
 * Draws a transition in which the slide is cut into a 100 by 100 grid of cells and turned about
 * the Y axis. Each cell is moved in depth by its own random amplitude and phase. On the first call
 * it enables depth test and face culling, allocates the vertex buffers and sets the alpha uniform;
 * the last phase disables both tests again. On each call, progress is mapped to a rotation angle
 * and an origin offset, and every cell is rebuilt as two triangles in a front buffer and two
 * mirrored, reverse-wound triangles in a back buffer. The front buffer is drawn with textures[0]
 * and the back with textures[1].
 */
package com.valroro.presentation.effects;

import android.opengl.GLES20;

public class WaveRenderer extends TransitionEffect
{
	float[][] vertexBuffers;
	boolean[] built;
	float[] amplitudes;
	float[] phases;
	float[] offsets;

	@Override
	protected void onPhase(boolean last)
	{
		int c;
		float step = 1.0f / 100;

		float progress = clamp(this.progress);
		boolean right = (pattern & 1) != 0;
		
		int i = 0;

		if (!attribsEnabled)
		{
			attribsEnabled = true;
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			GLES20.glEnable(GLES20.GL_CULL_FACE);
			
			// Each buffer holds 60000 vertices, which is 100 times 100 cells with 6 vertices each.
			// The per-cell arrays are sized 10000 to match the number of cells.
			vertexBuffers = new float[2][floatsPerVertex * 60000];
			built = new boolean[10000];
			amplitudes = new float[10000];
			phases = new float[10000];
			offsets = new float[10000];
			for (i = 0; i < 10000; i++)
			{
				built[i] = false;
				amplitudes[i] = 0.0f;
				phases[i] = 1.0f;
				offsets[i] = 0.0f;
			}

			GLES20.glUniform1f(uniformLocations[Uniform.kUniformAlpha.ordinal()], 1.0f);
		}

		// Maps progress from the range 0.2 to 0.8 onto 0 to 1; for example, a progress of 0.5
		// gives 0.3 / 0.6 = 0.5.
		float tt = (progress - 0.2f) / (1 - 0.2f * 2);

		double m = Math.PI;
		// The turn goes from 0 to π radians as ease(tt) goes from 0 to 1.
		float angle = (float)(ease(tt) * m);
		float offshore = ease(((progress - 0.2f) / (1 - 0.2f * 2))) * 2;
		// Rises in the first half and falls in the second half. At a progress of 0.35, tt is 0.25,
		// so side is ease(0.5).
		float side = progress <= 0.5 ? ease(tt * 2) : ease((1 - tt) * 2);

		float[] d = new float[3]; d[0] = 0.0f; d[1] = -1.0f; d[2] = 0.0f;
		Matrix2 m2 = new Matrix2();
		m2.values = new float[16];
		m2.values[0] = 1.0f; m2.values[1] = 0.0f; m2.values[2] = 0.0f; m2.values[3] = 0.0f;
		m2.values[4] = 0.0f; m2.values[5] = 1.0f; m2.values[6] = 0.0f; m2.values[7] = 0.0f;
		m2.values[8] = 0.0f; m2.values[9] = 0.0f; m2.values[10] = 1.0f; m2.values[11] = 0.0f;
		// Identity except that values[14] is -1; rotateMatrix then turns this about the axis d.
		m2.values[12] = 0.0f; m2.values[13] = 0.0f; m2.values[14] = -1.0f; m2.values[15] = 1.0f;
		
		GLES20.glUniform4f(uniformLocations[Uniform.kUniformOrigin.ordinal()], (1 - offshore), 0.0f, side * 1.0f, 1.0f);
		rotationMatrix = rotateMatrix(m2, angle, d);
		
		GLES20.glUniformMatrix4fv(uniformLocations[Uniform.kUniformRotation.ordinal()], 1, false, rotationMatrix.values, 0);
		
		for (int y = 0; y < 100; y++)
		{
			float v0 = (float)y / 100;
			for (int x = 0; x < 100; x++)
			{	
        		float u0;
        		if (!right)
        		{
        			u0 = (float)x / 100;        		
        		}
        		else
        		{
        			// With the right bit of pattern set, the columns run mirrored: x=0 gives
        			// u0=0.99 and x=99 gives u0=0.0, so the cells still cover 0 to 1.
        			u0 = 1.0f - step - (float)x / 100;
        		}
        		
				float v1 = v0 + step;
        		float u1 = u0 + step;
				
                // X spans 0 to 2 while Y spans -1 to 1; for example, u0=0.5 gives l=1.0 and
                // r=1.02.
                float l = u0 * 2;
                float b = -1.0f + 2.0f * v0;
                float t = -1.0f + 2.0f * v1;
                float r = 2.0f * u1;

        		// Random values are drawn only the first time a cell is built. Because built
        		// persists, each cell keeps the same amplitude, in [0,1), and phase, in [-1,2),
        		// for the rest of the effect.
        		if (!built[y * 100 + x])
        		{
	        		float az = (float) (Math.random() * 32767 % 10);
	        		float bz = (float) (-1.0 + (Math.random() * 32767) % 3);

	        		amplitudes[y * 100 + x] = az / 10.0f;
	        		phases[y * 100 + x] = bz;
        		}
        		
        		// The column offset runs from 0 to 0.198. For x=50 at a progress of 0.5,
        		// newProgress is 0.1 - 0.2 + 0.625 = 0.525 and intermediate is 0.475.
        		float offset = (float)x / 100 * 0.2f;
        		float newProgress = offset + (-0.2f + 1.25f * progress);
        		// Peaks at a newProgress of 0.5, so each column's wave rises and then falls as
        		// progress goes by.
        		float intermediate = (newProgress < 0.5) ? newProgress : (1.0f - newProgress);
        		
                float wave = ease(intermediate * 4) * 0.75f;
                float amplitudeFactor = amplitudes[y * 100 + x] * wave;
                float phaseFactor = phases[y * 100 + x] * wave;

                float newDepth = amplitudeFactor + phaseFactor;
        		
        		float[] p0 = new float[] {l, b, newDepth};
        		float[] p1 = new float[] {l, t, newDepth};
        		float[] p2 = new float[] {r, t, newDepth};
        		float[] p3 = new float[] {r, b, newDepth};
        		
        		float[] t0 = new float[] {u0, v0};
        		float[] t1 = new float[] {u0, v1};
        		float[] t2 = new float[] {u1, v1};
        		float[] t3 = new float[] {u1, v0};
        		
        		float[] p0a = appendVertex(p0, t0, 1);
        		float[] p1a = appendVertex(p1, t1, 1);
        		float[] p2a = appendVertex(p2, t2, 1);
        		float[] p3a = appendVertex(p3, t3, 1);
        		
        		// Buffer the reverse
        		p0 = new float[] {l, b, newDepth - 1e-5f};
        		p1 = new float[] {l, t, newDepth - 1e-5f};
        		p2 = new float[] {r, t, newDepth - 1e-5f};
        		p3 = new float[] {r, b, newDepth - 1e-5f};
        		
        		t0 = new float[] {1.0f - u0, v0};
        		t1 = new float[] {1.0f - u0, v1};
        		t2 = new float[] {1.0f - u1, v1};
        		t3 = new float[] {1.0f - u1, v0};

        		float[] p0b = appendVertex(p0, t0, 1);
        		float[] p1b = appendVertex(p1, t1, 1);
        		float[] p2b = appendVertex(p2, t2, 1);
        		float[] p3b = appendVertex(p3, t3, 1);
        		
                i = y * 100 + x;
                // Each cell owns 6 consecutive vertices; for example, the cell at y=1, x=2 starts
                // at vertex (100 + 2) * 6 = 612.
                i *= 6;

                for (int k = 0; k < 2; k++)
                {
                	c = 0;
                	if (k == 0)
                	{
						copyVertex(vertexBuffers[k], i + c++, p0a);
						copyVertex(vertexBuffers[k], i + c++, p1a);					
						copyVertex(vertexBuffers[k], i + c++, p2a);
						
						copyVertex(vertexBuffers[k], i + c++, p0a);
						copyVertex(vertexBuffers[k], i + c++, p2a);
						copyVertex(vertexBuffers[k], i + c++, p3a);
                	}
                	else
                	{
						// The back triangles use the opposite winding, 0-2-1 and 0-3-2, so with
						// culling on only one of the two buffers shows from any given side.
						copyVertex(vertexBuffers[k], i + c++, p0b);
						copyVertex(vertexBuffers[k], i + c++, p2b);					
						copyVertex(vertexBuffers[k], i + c++, p1b);
                		
						copyVertex(vertexBuffers[k], i + c++, p0b);
						copyVertex(vertexBuffers[k], i + c++, p3b);		
						copyVertex(vertexBuffers[k], i + c++, p2b);
                	}	
                }			
                	
                built[y * 100 + x] = true;
        	}	
        }

        // Two full draws of 60000 vertices each: the front with textures[0] and the back with
        // textures[1].
        drawTriangles(GLES20.GL_TRIANGLES, vertexBuffers[0], 60000, textures[0]);
        drawTriangles(GLES20.GL_TRIANGLES, vertexBuffers[1], 60000, textures[1]);
        
		// On the last phase the depth test and culling are turned off again, undoing what the
		// first call enabled.
		if (last)
		{
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
			GLES20.glDisable(GLES20.GL_CULL_FACE);
		}
	}

}
