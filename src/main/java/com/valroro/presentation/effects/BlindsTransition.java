/*
 * Draws a blinds transition: the screen is cut into 18 strips, and in each strip the outgoing
 * texture's quad narrows and tilts into depth while the incoming texture's quad widens beside it,
 * meeting at a moving split line. Each phase rebuilds both vertex sets from progress and draws the
 * old texture, then the new one. The depth test is switched on in the first phase and off again in
 * the last. Bit 5 of pattern turns the strips from horizontal bands into vertical columns by
 * swapping each coordinate pair.
 */
package com.valroro.presentation.effects;

import android.opengl.GLES20;

public class BlindsTransition extends TransitionEffect
{
	float[][] vertices;
	
	@Override protected void onPhase(boolean last)
	{
		if (enabled) GLES20.glEnable(GLES20.GL_CULL_FACE);
		boolean vertical = (pattern & (1 << 5)) != 0;
		int numCells = 18;
		float step = 1.0f / (float)numCells;
		int faces = 1;
		int vpt = 6 * floatsPerVertex;
		int vc = faces * numCells * vpt;
		if (!attribsEnabled)
		{
			attribsEnabled = true;
			GLES20.glEnable(GLES20.GL_DEPTH_TEST); // Enable effects requiring the Z buffer.
			// Allocated once, on the first phase, with room for six vertices (two triangles) per
			// strip in each row.
			vertices = new float[3][faces * numCells * vpt];
			// Initialize the alpha value of the current texture.
			GLES20.glUniform1f(uniformLocations[Uniform.kUniformAlpha.ordinal()], 1.0f);
		}
		for (int face = 0; face < faces; ++face)
		{
			for (int n = 0; n < numCells; ++n)
			{
				float top = (float)n / (float)numCells;
				float bot = top + step;
				float left = -1 + 2 * top;
				float top2 = -1 + 2 * 0;
				float right = -1 + 2 * bot;
				float bot2 = -1 + 2 * 1;
				float depth = 0 - step;
				// Strips nearer the middle get a larger head start, so they turn first. Each
				// strip's turn spans half of progress: depth becomes positive once depth1 +
				// progress passes 0.5, and it reaches step when the sum reaches 1. Example: strip
				// 9 (top 0.5) turns over progress 0..0.5, and strip 0 over 0.5..1.
				float depth1 = top <= 0.5 ? top : 1 - top;
				float depth2 = depth1 + progress;
				float edge = 2 * depth2 - 1;
				depth = edge * step; // Clamped to the range 0..step below
				if (depth <= 0) depth = 0; // Not less than zero
				if (depth >= step) depth = step + 0.0001f; // Slightly above step at most
				// Split line between the two quads. With depth 0 it is the strip's right edge, so
				// the old texture fills the strip. With depth just above step it lies just left of
				// the strip's left edge, because right - left is 2 * step, so the new texture
				// fills the strip.
				float bot1 = right - 2 * depth;
				float depth3 = 0 - depth;
				float a[] = vertical ? new float[] { top,  0 } : new float[] { 0, top }; 
				float b[] = vertical ? new float[] { bot, 0 } : new float[] { 0, bot };
				float c[] = vertical ? new float[] { bot, 1 } : new float[] { 1, bot };
				float d[] = vertical ? new float[] { top, 1 } : new float[] { 1, top };
				float p1[] = vertical ? new float[] { left,  top2 } : new float[] { top2, left };
				float p2[] = vertical ? new float[] { bot1, top2 } : new float[] { top2, bot1 };
				float p3[] = vertical ? new float[] { bot1, bot2  } : new float[] { bot2, bot1 };
				float p4[] = vertical ? new float[] { left,  bot2  } : new float[] { bot2, left  };
				int base = (face * numCells + n) * 6;
				float v1[] = {p1[0],p1[1],depth3,a[0],a[1],1}; // Top left
				float v2[] = {p2[0],p2[1],0,b[0],b[1],1}; // Top right
				float v3[] = {p3[0],p3[1],0,c[0],c[1],1}; // Bot right
				float v4[] = {p4[0],p4[1],depth3,d[0],d[1],1}; // Bot left
				// The order v1, v3, v2 then v1, v4, v3 sets the winding, which decides which
				// triangles are kept when face culling is on.
				copyVertex(vertices[0], base + 0, v1);
				copyVertex(vertices[0], base + 1, v3); // 3 first
				copyVertex(vertices[0], base + 2, v2);
				copyVertex(vertices[0], base + 3, v1);
				copyVertex(vertices[0], base + 4, v4);
				copyVertex(vertices[0], base + 5, v3);
				bot1 = right - 2 * depth;
				// The incoming quad's far edge gets z = depth - step, so it leans back until depth
				// reaches step, while the outgoing quad's near edge sits at -depth.
				depth = depth + (0 - step);
				p1 = vertical ? new float[] { bot1, top2 } : new float[] { top2, bot1 };
				p2 = vertical ? new float[] { right, top2 } : new float[] { top2, right };
				p3 = vertical ? new float[] { right, bot2 } : new float[] { bot2, right };
				p4 = vertical ? new float[] { bot1, bot2 } : new float[] { bot2, bot1 };
				float v5[] = {p1[0],p1[1],0,a[0],a[1],1}; // Top left
				float v6[] = {p2[0],p2[1],depth,b[0],b[1],1}; // Top right
				float v7[] = {p3[0],p3[1],depth,c[0],c[1],1}; // Bot right
				float v8[] = {p4[0],p4[1],0,d[0],d[1],1}; // Bot left
				copyVertex(vertices[1], base + 0, v5);
				copyVertex(vertices[1], base + 1, v7);
				copyVertex(vertices[1], base + 2, v6);
				copyVertex(vertices[1], base + 3, v5);
				copyVertex(vertices[1], base + 3, v5);
				copyVertex(vertices[1], base + 4, v8);
				copyVertex(vertices[1], base + 5, v7);
			}
		}
		// The depth test sorts the two tilted quads where they overlap.
		drawTriangles(GLES20.GL_TRIANGLES, vertices[0], 6 * numCells * faces, textures[0]);
		drawTriangles(GLES20.GL_TRIANGLES, vertices[1], 6 * numCells * faces, textures[1]);
		if (last)
		{
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		}
	}
}
