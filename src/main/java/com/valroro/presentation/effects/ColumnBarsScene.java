/*
 * Draws textures[1] as a full-screen quad, then lays textures[0] over it as five overlapping
 * layers of thin vertical strips that fade together as progress rises. Strip counts and widths are
 * rolled once, on the first call, and kept in the fields. Every later call rebuilds the whole
 * vertex array from those fields and from progress.
 */
package com.valroro.presentation.effects;

import android.opengl.GLES20;

public class ColumnBarsScene extends TransitionEffect
{
	/**
	 * One level per column, overwritten with progress on every frame before the strips are built.
	 */
	float columnLevels[];
	/**
	 * Strip count per column: column 0 always has one full-width strip, and columns 1 to 4 get 10
	 * to 14 strips each.
	 */
	int segmentCounts[];
	/**
	 * Width of each strip as a fraction of its slot; rows hold 15 entries, and at most 14 are
	 * filled.
	 */
	float segmentSizes[][];
	/**
	 * Sum of segmentCounts, 41 to 57, which sizes the per-frame vertex array at 12 vertices per
	 * strip.
	 */
	int totalSegments;
	
	@Override
	protected void onPhase(boolean rendered)
	{
		
		int maxColumns = 5;
		int maxSegments = 15;
		
		int segments;
		int bars;
		float tempSize;
		float part;
		
		if(!attribsEnabled)
		{
			attribsEnabled = true;
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			
			columnLevels = new float[maxColumns];
			segmentCounts = new int[maxColumns];
			segmentSizes = new float[maxColumns][maxSegments];
			
			columnLevels[0] = 0.0f;
			segmentCounts[0] = 1;
			totalSegments = 1;
			
			segmentSizes[0][0] = 1.0f;
			
			for(int x=1;x<maxColumns;x++)
			{
				columnLevels[x] = 0.0f;
				// (random × 32767) % 5 lies in [0, 5), so after truncation each count is 10 to 14.
				segmentCounts[x] = (int)(10+((Math.random()*Short.MAX_VALUE)%5));
				totalSegments += segmentCounts[x];
				
				for(int i=0;i<segmentCounts[x];i++)
				{
					// Gives a size in [0.2, 1.2), so a strip may be narrower than its slot or
					// slightly wider.
					segmentSizes[x][i] = (float)(0.2+(0.1*((Math.random()*Short.MAX_VALUE)%10)));
				}
			}
			
			GLES20.glUniform1f(uniformLocations[Uniform.kUniformAlpha.ordinal()], 1.0f);
		}
		
		// Full-screen quad drawn as a triangle strip
		float coords[] = {
							-1.0f, -1.0f, 0.0f, 0.0f, 0.0f, 1.0f,
							1.0f, -1.0f, 0.0f, 1.0f, 0.0f, 1.0f,
							-1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f,
							1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 1.0f
		};
		
		// Background layer, drawn first so the blended strips land on top of it.
		drawTriangles(GLES20.GL_TRIANGLE_STRIP, coords, 4, textures[1]);
		
		int vertexCount = totalSegments*12;
		
		float vertices[] = new float[floatsPerVertex*vertexCount];
		int vi = 0;
		
		for(segments=0;segments<maxColumns;segments++)
			columnLevels[segments] = progress;
		
		for(bars=0;bars<maxColumns;bars++)
		{
			float segmentWidth = 1.0f/segmentCounts[bars];
			
			// Every column spans the full width, so they overlap; each gets its own depth offset,
			// 0.0001 for column 0 up to 0.0005 for column 4.
			part = 0.0001f*(bars+1);
			
			for(segments=0;segments<segmentCounts[bars];segments++)
			{
				float start = (float)segments/segmentCounts[bars];
				tempSize = segmentSizes[bars][segments];
				
				// Example: for strip 3 of 10 with size 0.6, start is 0.3, width 0.1, center 0.35,
				// left 0.32 and right 0.38, which map to x values -0.36, -0.3 and -0.24.
				float center = segmentWidth/2.0f+start;
				float left = center-tempSize*segmentWidth/2.0f;
				float right = center+tempSize*segmentWidth/2.0f;
				
				float leftX = -1.0f+2.0f*left;
				float bottomY = -1.0f+2.0f*0.0f;
				float centerX = -1.0f+2.0f*center;
				float rightX = -1.0f+2.0f*right;
				float topY = -1.0f+2.0f*1.0f;
				
				// Only the first column fades at its outer edges
				float edgeAlpha = (bars==0?(1.0f-columnLevels[bars]):0.0f);
				
				// Each strip is two quads meeting at its centre line, so the centre carries 1 -
				// progress while the outer edges carry edgeAlpha, giving columns 1 to 4 a soft
				// side-to-side gradient.
				float v1[] = {leftX, bottomY, part, left, 0.0f, edgeAlpha};
				float v2[] = {centerX, bottomY, part, center, 0.0f, 1.0f-columnLevels[bars]};
				float v3[] = {centerX, topY, part, center, 1.0f, 1.0f-columnLevels[bars]};
				float v4[] = {leftX, topY, part, left, 1.0f, edgeAlpha};
				float v5[] = {centerX, bottomY, part, center, 0.0f, 1.0f-columnLevels[bars]};
				float v6[] = {rightX, bottomY, part, right, 0.0f, edgeAlpha};
				float v7[] = {rightX, topY, part, right, 1.0f, edgeAlpha};
				float v8[] = {centerX, topY, part, center, 1.0f, 1.0f-columnLevels[bars]};
				
				// The left quad uses v1,v2,v3 and v1,v3,v4, and the right quad uses v5,v6,v7 and
				// v5,v7,v8; vi advances by 12 to match vertexCount.
				copyVertex(vertices, vi+0, v1);
				copyVertex(vertices, vi+1, v2);
				copyVertex(vertices, vi+2, v3);
				copyVertex(vertices, vi+3, v1);
				copyVertex(vertices, vi+4, v3);
				copyVertex(vertices, vi+5, v4);
				
				copyVertex(vertices, vi+6, v5);
				copyVertex(vertices, vi+7, v6);
				copyVertex(vertices, vi+8, v7);
				copyVertex(vertices, vi+9, v5);
				copyVertex(vertices, vi+10, v7);
				copyVertex(vertices, vi+11, v8);
				
				vi += 12;
			}
		}
		
		drawTriangles(GLES20.GL_TRIANGLES, vertices, vertexCount, textures[0]);
		
		// Blending stays on between frames and is switched off only when rendered is true.
		if(rendered)
			GLES20.glDisable(GLES20.GL_BLEND);
	}
}
