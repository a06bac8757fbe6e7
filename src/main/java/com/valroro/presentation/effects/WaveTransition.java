/*
 * Builds a grid of small polygons, each a fan of vcount triangles, and draws it twice: once
 * textured with the old image and once with the new. Each polygon's width and sixth vertex value
 * follow a clamped cosine wave. The wave's phase moves with progress and with the column's
 * position, plus a random per-cell offset fixed on the first phase, so the polygons shrink and
 * grow in a sweep across the screen. Pattern bits choose the polygon shape, the sweep direction,
 * whether rows and columns are swapped, and the horizontal and vertical stretch.
 */
package com.valroro.presentation.effects;

import android.opengl.GLES20;

public class WaveTransition extends TransitionEffect
{
	float[][] vertices;
	boolean[] initialized; // Flag for whether we have precalculated the motion phase for a cell.
	float[] offsets; // The precalculated offset amount.

	@Override
	protected void onPhase(boolean last)
	{		
		float f=1.2f, g=1;
		// Bit 25 changes the polygon stretch from 1.2 wide by 1 high to 1 wide by 1.5 high.
		if ((pattern & (1 << 25)) != 0) { f = 1; }
		if ((pattern & (1 << 25)) != 0) { g = 1.5f; }
		float bevel = -.1f;
		// With bevel -0.1 the grid overhangs each edge. This gives 31 columns, 1/25 apart, and 41
		// rows, 0.75/25 apart.
		int numCells = (int)(1.5f + 25 * (1 - 2 * bevel));
		int numRows = (int)(1.5f + 25 * (1 - 2 * bevel) / 0.75f);
		int vcount = 4;
		// Bit 24 switches from four-sided to six-sided polygons.
		if ((pattern & (1 << 24)) != 0) vcount = 6;
		float rotStep = (float)(Math.PI * 2.0 / vcount);
		float radius = 0.5f / 25;
		int base = 0;
		// Vertices per set: three per triangle, with vcount triangles per cell.
		int vc = vcount * numRows * numCells * 3;
		if (!attribsEnabled)
		{
			attribsEnabled = true;
			initialized = new boolean[numCells * numRows];
			offsets = new float[numCells * numRows];
			// These arrays are sized from vcount on the first phase only, so bit 24 of pattern
			// must stay the same in later phases.
			vertices = new float[2][vcount * numRows * numCells * floatsPerVertex * 3];

			// Initialize offsets array
			for (int n = 0; n < numCells * numRows; ++n)
			{
				initialized[n] = false;
				offsets[n] = 0;
			}

			// Initialize the alpha value of the current texture.
			GLES20.glUniform1f(uniformLocations[Uniform.kUniformAlpha.ordinal()], 1.0f);
		}
		// Rows and columns are swapped for these patterns.
		boolean transposed = (pattern & 0xa) != 0;
		for (int n = 0; n < numRows; ++n)
		{
			float yfactor = bevel + (0.5f + n) * 0.75f / 25;
			float xoffset = 0;
			// Odd rows shift left by half a column, which staggers the layout.
			if (n % 2 != 0) xoffset = -.5f / 25;
			for (int m = 0; m < numCells; ++m)
			{
				if (!initialized[m + n * numCells])
				{
					// A random offset in [0, 10), scaled to [0, 0.4). It is picked once per cell
					// and kept for the rest of the effect.
					float r = (float)((Math.random() * 0x7FFF) % 10.0);
					offsets[m + n * numCells] = r / 25.0f;
					initialized[m + n * numCells] = true;
				}
				float xfactor = (0.5f + m) / 25 + (bevel + xoffset);
				float p1[] = transposed ? new float[] { yfactor, xfactor } : new float[] { xfactor, yfactor };
				float p1c[] = new float[] { -1 + 2 * p1[0], -1 + 2 * p1[1] };
				float mirror = 0.0f;
				// Mirror sets each column's place in the sweep. Bits 0-1 run it from 1 at the
				// first column to 0 at the last, and bits 2-3 run it the other way. When both
				// groups are set the second wins; with neither, every column gets 0.
				if ((pattern & 3) != 0)
					mirror = 1.0f - (float)m / (numCells - 1);
				if ((pattern & 0xc) != 0)
					mirror = (float)m / (numCells - 1);
				float sf = (float)(5 * Math.cos((float)(1.790707812546182 + offsets[m + n * numCells]) + (mirror - 2.0f * progress) * 0.7853982f));
				float sg = (float)(Math.cos((mirror - 2.0f * progress) * 0.7853982f + (float)(4.932300466135976 + offsets[m + n * numCells])) * 5);
				// Clamping 5 * cos to [0, 1] makes each cell spend most of the wave either fully
				// shown or fully gone, with a short ramp between.
				if (sf>1) sf=1;
				if (sf<0) sf=0;
				if (sg>1) sg=1;
				if (sg<0) sg=0;
				for (int p = 1; p <= vcount; ++p)
				{
					float a1 = (p - 1) * rotStep;
					float a2 = p * rotStep;
					float p2[] = transposed
							? new float[] { (float)(yfactor + g * radius * Math.sin(1.5707964f + a1)), (float)(xfactor + f * radius * Math.cos(a1 + 1.5707964f)) }
							: new float[] { (float)(xfactor + f * radius * Math.cos(1.5707964f + a1)), (float)(yfactor + g * radius * Math.sin(a1 + 1.5707964f)) };
					float p3[] = transposed
							? new float[] { (float)(yfactor + g * radius * Math.sin(1.5707964f + a2)), (float)(xfactor + f * radius * Math.cos(a2 + 1.5707964f)) }
							: new float[] { (float)(xfactor + f * radius * Math.cos(1.5707964f + a2)), (float)(yfactor + g * radius * Math.sin(a2 + 1.5707964f)) };
					float p2c[] = new float[] { -1 + 2 * p2[0], -1 + 2 * p2[1] };
					float p3c[] = new float[] { -1 + 2 * p3[0], -1 + 2 * p3[1] };

					// Uses the same calculations for both sets of vertices.
					float v[][] = new float[][] {{ p1c[0],p1c[1],0,p1[0],p1[1],sg },
							                      { (p2c[0]-p1c[0])*sg + p1c[0], p2c[1], 0, p2[0], p2[1], sg },
							                      { (p3c[0]-p1c[0])*sg + p1c[0], p3c[1], 0, p3[0], p3[1], sg },
							                      { p1c[0],p1c[1],0,p1[0],p1[1],sf },
							                      { (p2c[0]-p1c[0])*sf + p1c[0], p2c[1], 0, p2[0], p2[1], sf },
							                      { (p3c[0]-p1c[0])*sf + p1c[0], p3c[1], 0, p3[0], p3[1], sf }
					};
					copyVertex(vertices[0], base + 0, v[0]);
					copyVertex(vertices[0], base + 1, v[1]);
					copyVertex(vertices[0], base + 2, v[2]);
					copyVertex(vertices[1], base + 0, v[3]);
					copyVertex(vertices[1], base + 1, v[4]);
					copyVertex(vertices[1], base + 2, v[5]);
					base += 3;
				}
			}
		}

		// The new set is drawn after the old one.
		drawTriangles(GLES20.GL_TRIANGLES, vertices[0], vc, textures[0]);
		drawTriangles(GLES20.GL_TRIANGLES, vertices[1], vc, textures[1]);
	}
}
