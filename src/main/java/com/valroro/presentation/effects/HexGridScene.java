/*
 * Draws a grid of 9 by 11 hexagons, each a fan of six triangles, plus a sliding border strip for
 * each grid layer. The same hexagon geometry is written into two buffers. The textures[0] copy
 * takes its per-cell alpha from a layer drained by a wandering pulse, and the textures[1] copy
 * takes it from a layer filled by seven roaming slots. As progress rises, the textures[1] grid
 * tilts about the x axis, while the textures[0] grid spins about z and moves deeper. The cell
 * layers, pulse state and slot positions persist in fields across frames.
 */
package com.valroro.presentation.effects;

import android.opengl.GLES20;

public class HexGridScene extends TransitionEffect
{
	
	/**
	 * Seven flash slots: activeRow holds the first cell index (0 to horizontalCellCount-1) and
	 * activeColumn the second (0 to verticalCellCount-1); all start at cell 0,0.
	 */
	int activeRow[] = new int[7];
	int activeColumn[] = new int[7];
	
	/**
	 * pulseIndex picks one of ten directions and pulseRadius a distance in cells from the grid
	 * centre; both are 0 at first, so the pulse starts on the centre cell.
	 */
	int pulseIndex;
	float pulseRadius;
	
	float solidVertices[];
	float alphaVertices[];
	/**
	 * Indexed [layer][column][row]: layer 0 is the alpha of the textures[0] grid and starts at 1,
	 * layer 1 the alpha of the textures[1] grid and starts at 0.
	 */
	float cellValues[][][];
	
	@Override
	protected void onPhase(boolean rendered)
	{
		final float effectProgress = clamp(progress);
		
		final float maxSize = Math.max(width, height);
		float startDistance = originZ;
		// zTrans = 5p² pushes the textures[0] grid deeper and also drives its spin; for example, p
		// = 0.5 gives zTrans 1.25 and rotZ of about -1.18 rad.
		float zTrans = (float)(5.0f*Math.pow(effectProgress, 2.0f));
		float destZ = startDistance+zTrans;
		
		float rotZ = (float)(zTrans*(-0.3*Math.PI));
		
		// flipProgress = 1 - (p - 1)² eases from 0 at p = 0 to 1 at p = 1. That moves the
		// textures[1] grid from originZ - 5 to originZ and its tilt angle rotX + π/2 from π/2 down
		// to 0.
		float flipProgress = (float)(1.0-Math.pow(effectProgress-1.0f, 2.0));
		float z = originZ-5+5.0f*flipProgress;
		float rotX = (float)(flipProgress*(-0.5*Math.PI));

		// Horizontal shifts of the two border strips: the front one slides right as progress rises
		// and the back one by the complementary amount, 10 each at p = 0.5.
		float wVarA = 20.0f*effectProgress;
		float wVarB = 20.0f*(1.0f-effectProgress);
		
		float verticesPerObject = 18.0f;
		// Evaluates to (int)(1.5 + 8.4) = 9 columns. The row count below also divides by the 0.83
		// row spacing, giving (int)(11.62) = 11 rows, so numVertices = 9 × 11 × 18 = 1782.
		int horizontalCellCount = (int)(1.5f+7*(1.0f-2.0f*-0.1f));
		if(horizontalCellCount==0)
			horizontalCellCount = 1;
		int verticalCellCount = (int)(1.5f+7*(1.0f-2.0f*-0.1f)/0.83f);
		if(verticalCellCount==0)
			verticalCellCount = 1;
		int numVertices = horizontalCellCount*verticalCellCount*(int)verticesPerObject;
		
		int index = 0;
		float sides = 6.0f;
		// Hexagon radius of 0.5/7 ≈ 0.071 in layout space, with corners 60° apart.
		float sideLength = 0.5f/(sides+1.0f);
		float angle = (float)((2.0f*Math.PI)/sides);
		float rightAngle = (float)(Math.PI/2.0);
		
		// Cell currently fading out, picked on a ring around the grid centre
		float pulseAngle = (float)(2.0*Math.PI*pulseIndex/10.0);
		// The pulse cell is the grid centre (4.5, 5.5), offset by pulseRadius along pulseAngle and
		// truncated to integers.
		int cellX = (int)(0.5*horizontalCellCount+pulseRadius*Math.cos(pulseAngle));
		int cellY = (int)(0.5*verticalCellCount+pulseRadius*Math.sin(pulseAngle));
		
		// Initialize the effect if needed
		if(!attribsEnabled)
		{
			attribsEnabled = true;
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

			solidVertices = new float[floatsPerVertex*numVertices];
			alphaVertices = new float[floatsPerVertex*numVertices];
			cellValues = new float[2][horizontalCellCount][verticalCellCount];
			
			for(int a=0;a<horizontalCellCount;a++)
			{
				for(int b=0;b<verticalCellCount;b++)
				{
					cellValues[0][a][b] = 1.0f;
					cellValues[1][a][b] = 0.0f;
				}
			}
			
			
			GLES20.glUniform1f(uniformLocations[Uniform.kUniformAlpha.ordinal()], 1.0f);
		}
		
		float currentFrame = 60.0f;
		float flash = 15.0f;

		// Drains 0.25 per frame (15/60), so a pulse cell empties in four frames before a new
		// direction and radius are chosen.
		cellValues[0][cellX][cellY] -= flash*(1.0f/currentFrame);
		
		if(cellValues[0][cellX][cellY]<=0.0f)
		{
			pulseIndex = (int)((Math.random()*Short.MAX_VALUE)%10);
			
			// The radius grows with progress up to a quarter of the cell count along the longer
			// screen side; for example, p = 0.8 with width the larger gives 0.25 × 0.8 × 9 = 1.8
			// cells.
			if(maxSize==width)
				pulseRadius = (0.25f*effectProgress)*horizontalCellCount;
			else
				pulseRadius = (0.25f*effectProgress)*verticalCellCount;
		}
		
		// Eight-vertex strip with a zero-area join at the repeated fourth vertex. The left quad (x
		// -3 to -1) ramps its last component from 0 to 1, and the right quad (x -1 to 1) holds it
		// at 1. Texture u is half the shifted x.
		float frontBorder[] = {
								-1*3.0f+wVarA, -1.0f, 0.0f, -1*1.0f+wVarA/2.0f, 0.0f, 0.0f,
								-1*1.0f+wVarA, -1.0f, 0.0f, +0+wVarA/2.0f, 0.0f, 1.0f,
								-1*3.0f+wVarA, +1.0f, 0.0f, -1*1.0f+wVarA/2.0f, 1.0f, 0.0f,
								-1*1.0f+wVarA, +1.0f, 0.0f, +0+wVarA/2.0f, 1.0f, 1.0f,
								-1*1.0f+wVarA, +1.0f, 0.0f, +0+wVarA/2.0f, 1.0f, 1.0f,
								+1*1.0f+wVarA, +1.0f, 0.0f, +1*1.0f+wVarA/2.0f, 1.0f, 1.0f,
								-1*1.0f+wVarA, -1.0f, 0.0f, +0+wVarA/2.0f, 0.0f, 1.0f,
								+1*1.0f+wVarA, -1.0f, 0.0f, +1*1.0f+wVarA/2.0f, 0.0f, 1.0f
						};
		
		float backBorder[] = {
								-1*3.0f+wVarB, -1.0f, 0.0f, -1*1.0f+wVarB/2.0f, 0.0f, 0.0f,
								-1*1.0f+wVarB, -1.0f, 0.0f, +0+wVarB/2.0f, 0.0f, 1.0f,
								-1*3.0f+wVarB, +1.0f, 0.0f, -1*1.0f+wVarB/2.0f, 1.0f, 0.0f,
								-1*1.0f+wVarB, +1.0f, 0.0f, +0+wVarB/2.0f, 1.0f, 1.0f,
								-1*1.0f+wVarB, +1.0f, 0.0f, +0+wVarB/2.0f, 1.0f, 1.0f,
								+1*1.0f+wVarB, +1.0f, 0.0f, +1*1.0f+wVarB/2.0f, 1.0f, 1.0f,
								-1*1.0f+wVarB, -1.0f, 0.0f, +0+wVarB/2.0f, 0.0f, 1.0f,
								+1*1.0f+wVarB, -1.0f, 0.0f, +1*1.0f+wVarB/2.0f, 0.0f, 1.0f
						};
		
		// Fade in the flashing cells and move each finished one to a random cell
		for(int x=0;x<7;x++)
		{
			// All slots share one grid, so slots on the same cell each add 0.25 in one frame. On
			// the first frame all seven sit on 0,0, which reaches 1 at slot 3, so slots 3 to 6 are
			// rerolled.
			cellValues[1][activeRow[x]][activeColumn[x]] += flash*(1.0f/currentFrame);
			if(cellValues[1][activeRow[x]][activeColumn[x]]>=1.0f)
			{
				cellValues[1][activeRow[x]][activeColumn[x]] = 1.0f;
				activeRow[x] = (int)((Math.random()*Short.MAX_VALUE)%horizontalCellCount);
				activeColumn[x] = (int)((Math.random()*Short.MAX_VALUE)%verticalCellCount);
			}
		}

		for(float a=0.0f;a<verticalCellCount;a++)
		{
			// Row centres are 0.83/7 ≈ 0.119 apart, starting near -0.041; for example, row 2 sits
			// at about 0.196.
			float finalCellY = (-0.1f) + 0.83f*(0.5f+a)/(sides+1.0f);
			int cellYInt = (int)a;
			float finalPositionOffset;
			
			// Odd rows are shifted by half a cell
			if((cellYInt%2)!=0)
				finalPositionOffset = -((0.5f)/(sides+1.0f));
			else
				finalPositionOffset = 0.0f;

			for(float d=0.0f;d<horizontalCellCount;d++)
			{
				// Columns are 1/7 apart; for example, column 0 of an odd row lands at 0.5/7 - 0.1
				// - 0.5/7 = -0.1.
				float finalCellX = (0.5f+d)/(sides+1.0f)+((-0.1f)+finalPositionOffset);
				int cellXInt = (int)d;
				
				// Six triangles fan from the centre to consecutive corners, starting at 90°, with
				// the x radius stretched by 1.04.
				for(int i=1;i<=6;i++)
				{
					float startAngle = (i-1)*angle;
					float endAngle = i*angle;
					
					// Positions map layout space to the -1..1 range by 2t - 1, while the unmapped
					// layout values serve as texture coordinates.
					float w1 = (2.0f*finalCellX + -1.0f);
					float x1 = (2.0f*finalCellY + -1.0f);
					
					float finalCellXa = (float)(finalCellX+(sideLength*1.04f)*Math.cos(rightAngle+startAngle));
					float finalCellYa = (float)(finalCellY+(sideLength)*Math.sin(startAngle+rightAngle));
					
					float w2 = (2.0f*finalCellXa + -1.0f);
					float x2 = (2.0f*finalCellYa + -1.0f);
					
					float finalCellXb = (float)(finalCellX+(sideLength*1.04f)*Math.cos(rightAngle+endAngle));
					float finalCellYb = (float)(finalCellY+(sideLength)*Math.sin(endAngle+rightAngle));
					
					float w3 = (2.0f*finalCellXb + -1.0f);
					float x3 = (2.0f*finalCellYb + -1.0f);
					
					float solidAlpha = cellValues[0][cellXInt][cellYInt];
					float flashAlpha = cellValues[1][cellXInt][cellYInt];
					
					float vert1[] = new float[]{w1, x1, 0.0f, finalCellX, finalCellY, solidAlpha};
					float vert2[] = new float[]{w2, x2, 0.0f, finalCellXa, finalCellYa, solidAlpha};
					float vert3[] = new float[]{w3, x3, 0.0f, finalCellXb, finalCellYb, solidAlpha};
					
					float vert1b[] = new float[]{w1, x1, 0.0f, finalCellX, finalCellY, flashAlpha};
					float vert2b[] = new float[]{w2, x2, 0.0f, finalCellXa, finalCellYa, flashAlpha};
					float vert3b[] = new float[]{w3, x3, 0.0f, finalCellXb, finalCellYb, flashAlpha};
					
					// Both buffers get identical geometry and differ only in the last component:
					// the drain layer for solidVertices and the flash layer for alphaVertices.
					// index grows by 3 per triangle and reaches numVertices after the last cell.
					copyVertex(solidVertices, index+0, vert1);
					copyVertex(solidVertices, index+1, vert2);
					copyVertex(solidVertices, index+2, vert3);
					
					copyVertex(alphaVertices, index+0, vert1b);
					copyVertex(alphaVertices, index+1, vert2b);
					copyVertex(alphaVertices, index+2, vert3b);

					index+=3;
				}
			}
		}
		float[] rotationAxis = new float[]{0.0f, 0.0f, 1.0f};
		float[] tiltAxis = new float[]{1.0f, 0.0f, 0.0f};
		
		// Tilted pass: rotation about x by rotX + π/2 at depth z, shared by the textures[1] grid
		// and the back border.
		rotationMatrix = rotateMatrix(identityMatrix, (float)(rotX+0.5*Math.PI), tiltAxis);

		GLES20.glUniformMatrix4fv(uniformLocations[Uniform.kUniformRotation.ordinal()], 1, false, rotationMatrix.values, 0);
		GLES20.glUniform4f(uniformLocations[Uniform.kUniformOrigin.ordinal()], 0.0f, 0.0f, z, 1.0f);

		drawTriangles(GLES20.GL_TRIANGLES, alphaVertices, numVertices, textures[1]);

		rotationMatrix = rotateMatrix(identityMatrix, (float)(rotX+0.5*Math.PI), tiltAxis);
		
		GLES20.glUniformMatrix4fv(uniformLocations[Uniform.kUniformRotation.ordinal()], 1, false, rotationMatrix.values, 0);
		GLES20.glUniform4f(uniformLocations[Uniform.kUniformOrigin.ordinal()], 0.0f, 0.0f, z, 1.0f);
		
		drawTriangles(GLES20.GL_TRIANGLE_STRIP, backBorder, 8, textures[1]);
		
		// Spinning pass: rotation about z by rotZ at depth destZ, shared by the textures[0] grid
		// and the front border.
		rotationMatrix = rotateMatrix(identityMatrix, rotZ, rotationAxis);
		GLES20.glUniformMatrix4fv(uniformLocations[Uniform.kUniformRotation.ordinal()], 1, false, rotationMatrix.values, 0);
		GLES20.glUniform4f(uniformLocations[Uniform.kUniformOrigin.ordinal()], 0.0f, 0.0f, destZ, 1.0f);
		
		drawTriangles(GLES20.GL_TRIANGLES, solidVertices, numVertices, textures[0]);
		
		rotationMatrix = rotateMatrix(identityMatrix, rotZ, rotationAxis);
		GLES20.glUniformMatrix4fv(uniformLocations[Uniform.kUniformRotation.ordinal()], 1, false, rotationMatrix.values, 0);
		GLES20.glUniform4f(uniformLocations[Uniform.kUniformOrigin.ordinal()], 0.0f, 0.0f, destZ, 1.0f);

		drawTriangles(GLES20.GL_TRIANGLE_STRIP, frontBorder, 8, textures[0]);
		
		// Blending is switched off only when rendered is true.
		if(rendered)
			GLES20.glDisable(GLES20.GL_BLEND);
	}
}
