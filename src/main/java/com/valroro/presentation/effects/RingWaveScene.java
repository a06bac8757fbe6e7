/*
 * Draws a disc of concentric textures[1] rings whose depth ripples outward while the ripple's
 * amplitude dies away. After it comes a band of textures[0] in seven rings, whose inner edge moves
 * outward as progress rises. Each ring is cut into 32 angular cells of two triangles each. A
 * single loop builds both meshes, writing the band at the same vertex offsets as the first seven
 * outer rings. Buffers are allocated on the first call and refilled on every frame.
 */
package com.valroro.presentation.effects;

import android.opengl.GLES20;

public class RingWaveScene extends TransitionEffect
{
	float innerVertices[];
	float outerVertices[];

	@Override
	protected void onPhase(boolean rendered)
	{
		
		float zTrans;
		float waveSpeed = 10.0f;
		float wavePhase;
		float wave;
		
		// particles × 3 = 192 equals the vertices of one 32-cell ring, so highVertexCount (3840
		// per rowCount) matches the outer loop exactly.
		final int particles = 64;
		final int segments = 32;
		final int rings = 20;
		final int vertexRings = 7;
		
		final float lengthWidth = Math.max(width,  height);
		final float shortWidth = Math.min(width, height);
		
		final float diagonalLength = (float)Math.sqrt(Math.pow(width,2.0f)+Math.pow(height,2.0f));
		
		// Whole-number aspect factor: it multiplies the ring count and scales down the texture
		// centre and radii.
		final float rowCount = (int)Math.ceil(width/height);
		
		int highVertexCount = (int)(particles*rowCount*rings)*3;
		
		float cellWidth =  (1.0f)/(segments);
		
		int vn = 0;
		
		// Ripple amplitude 0.4(p - 1)²: 0.4 at the start, 0.1 at p = 0.5 and 0 at the end.
		wave = (float)Math.pow(progress-1.0f, 2.0f)*0.4f;
		
		// The phase slides by 10 radians over the transition; since ring r adds 0.3(r + 1), the
		// crests move outward as progress grows.
		wavePhase = 1.0f-waveSpeed*progress;
		
		if(!attribsEnabled)
		{
			attribsEnabled = true;
			
			// Face culling depends on enabled, and the cleanup at the end checks the same flag.
			if(enabled)
				GLES20.glEnable(GLES20.GL_CULL_FACE);
			
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			
			outerVertices = new float[floatsPerVertex*highVertexCount];
			// Seven band rings × 32 cells × 6 vertices = 1344 vertices.
			innerVertices = new float[floatsPerVertex*3*2*segments*vertexRings];
			
			GLES20.glUniform1f(uniformLocations[Uniform.kUniformAlpha.ordinal()], 1.0f);
		}

		
		for(float ring=0.0f;ring<rings*rowCount;ring=1.0f+ring)
		{
			float size1 = (1.0f+ring)/rings;
			float size2 = (ring)/rings;
			
			// cos⁴ keeps the displacement non-negative and sharpens the crests; zTrans lifts the
			// outer edge (size1), zTrans2 the inner edge (size2).
			zTrans = (float)(wave*Math.pow(Math.cos(wavePhase+(0.3f*((1.0f+ring)))), 4.0f));
			float zTrans2 = (float)(wave*Math.pow(Math.cos(wavePhase+(0.3f*(ring))), 4.0f));
			
			float tempHeight = rowCount*lengthWidth/shortWidth;
			// The band's inner radius, tempTrans, trails progress by 4/60 of tempHeight, and its
			// outer edge stays at tempHeight; ring r spans one seventh of that gap. With width =
			// height and p = 0.5, tempTrans ≈ 0.433 and ring 0 spans 0.433 to 0.514.
			float tempTrans = tempHeight*(progress-4.0f*(1.0f/60.0f));
			
			float yTrans = tempTrans + ((tempHeight) -tempTrans)*((1.0f+ring)/vertexRings);
			float yTrans2 = tempTrans + ((tempHeight) -tempTrans)*((ring)/vertexRings);
			
			// The innermost edge of the first ring is transparent
			float part = 1.0f;
			if(ring==0.0f)
				part = 0.0f;
			
			// part2 steps by 1/32 of a turn, giving 32 cells per ring, with vn advancing 6 per
			// cell.
			for(float part2=0.0f;part2<1.0f;part2+=cellWidth)
			{
				float angle1 = (float)((2.0f*part2)*Math.PI);
				float angle2 = (float)(((part2+cellWidth)*2.0f)*Math.PI);
				
				float inner1[] = polarToPoint3(0.0f, 0.0f, size1, angle1, zTrans);
				float inner2[] = polarToPoint2(1.0f/rowCount, 1.0f/rowCount, size1/rowCount, angle1);

				float inner3[] = polarToPoint3(0.0f, 0.0f, size1, angle2, zTrans);
				float inner4[] = polarToPoint2(1.0f/rowCount, 1.0f/rowCount, size1/rowCount, angle2);
				
				float inner5[] = polarToPoint3(0.0f, 0.0f, size2, angle1, zTrans2);
				float inner6[] = polarToPoint2(1.0f/rowCount, 1.0f/rowCount, size2/rowCount, angle1);
				
				float inner7[] = polarToPoint3(0.0f, 0.0f, size2, angle2, zTrans2);
				float inner8[] = polarToPoint2(1.0f/rowCount, 1.0f/rowCount, size2/rowCount, angle2);
				
				inner1 = appendVertex(inner1, inner2, 1.0f);
				inner3 = appendVertex(inner3, inner4, 1.0f);
				inner5 = appendVertex(inner5, inner6, 1.0f);
				inner7 = appendVertex(inner7, inner8, 1.0f);
				
				// Two triangles per cell, ordered inner1, inner5, inner3 and inner3, inner5,
				// inner7; this winding decides which faces survive culling.
				copyVertex(outerVertices, vn+0, inner1);
				copyVertex(outerVertices, vn+1, inner5);
				copyVertex(outerVertices, vn+2, inner3);
				copyVertex(outerVertices, vn+3, inner3);
				copyVertex(outerVertices, vn+4, inner5);
				copyVertex(outerVertices, vn+5, inner7);
				
				// Only the first seven rings feed the band, reusing vn so they fill innerVertices
				// from 0 up to its 1344-vertex size.
				if(ring<vertexRings)
				{
					inner1 = polarToPoint3(0.0f, 0.0f, yTrans, angle1, 0.0f);
					inner2 = polarToPoint2(1.0f/rowCount, 1.0f/rowCount, yTrans/rowCount, angle1);

					inner3 = polarToPoint3(0.0f, 0.0f, yTrans, angle2, 0.0f);
					inner4 = polarToPoint2(1.0f/rowCount, 1.0f/rowCount, yTrans/rowCount, angle2);
					
					inner5 = polarToPoint3(0.0f, 0.0f, yTrans2, angle1, 0.0f);
					inner6 = polarToPoint2(1.0f/rowCount, 1.0f/rowCount, yTrans2/rowCount, angle1);
					
					inner7 = polarToPoint3(0.0f, 0.0f, yTrans2, angle2, 0.0f);
					inner8 = polarToPoint2(1.0f/rowCount, 1.0f/rowCount, yTrans2/rowCount, angle2);
					
					inner1 = appendVertex(inner1, inner2, 1.0f);
					inner3 = appendVertex(inner3, inner4, 1.0f);
					// part applies only to the band's inner-edge vertices, so the ring-0 fade runs
					// across that single ring's width.
					inner5 = appendVertex(inner5, inner6, part);
					inner7 = appendVertex(inner7, inner8, part);
					
					copyVertex(innerVertices, vn+0, inner1);
					copyVertex(innerVertices, vn+1, inner5);
					copyVertex(innerVertices, vn+2, inner3);
					copyVertex(innerVertices, vn+3, inner3);
					copyVertex(innerVertices, vn+4, inner5);
					copyVertex(innerVertices, vn+5, inner7);
				}
				
				vn += 6;
			}
		}
		

		// The outer disc is drawn first, so the band is blended over it.
		drawTriangles(GLES20.GL_TRIANGLES, outerVertices, highVertexCount, textures[1]);
		drawTriangles(GLES20.GL_TRIANGLES, innerVertices, 3*2*segments*vertexRings, textures[0]);
				
		// Culling and blending are switched off only when rendered is true.
		if(rendered)
		{
			if(enabled)
				GLES20.glDisable(GLES20.GL_CULL_FACE);
			
			GLES20.glDisable(GLES20.GL_BLEND);
		}
	}
}
