/*
 * Draws a 10 by 10 grid of textured quads over clip space on each transition phase, giving every
 * cell a value that a sweep driven by progress raises step by step across the grid. Blend and
 * depth test, the buffers and the alpha uniform are set up on the first call and reused on later
 * calls. Blend and depth test are switched off once the call passed finished is true.
 */
package com.valroro.presentation.effects;

import static android.opengl.GLES20.GL_BLEND;
import static android.opengl.GLES20.GL_DEPTH_TEST;
import static android.opengl.GLES20.GL_ONE;
import static android.opengl.GLES20.GL_ONE_MINUS_SRC_ALPHA;
import static android.opengl.GLES20.GL_TRIANGLES;
import static android.opengl.GLES20.glBlendFunc;
import static android.opengl.GLES20.glDisable;
import static android.opengl.GLES20.glEnable;
import static android.opengl.GLES20.glUniform1f;

public class GridWaveRenderer extends TransitionEffect {

    float vertices[];
    
    float cells[][];
    
	@Override
	protected void onPhase(boolean finished) {
		
		// the top bit of the pattern reverses the sweep
		boolean reversed = ((pattern & 0x80000000) != 0);
		
		float positionStep = 1.0f/10;

		if (!attribsEnabled) {
			attribsEnabled = true;
			glEnable(GL_BLEND);  
			glBlendFunc(GL_ONE, GL_ONE_MINUS_SRC_ALPHA); 
			
			glEnable(GL_DEPTH_TEST);
			
			// Runs once per effect run; the start value written here is replaced for every cell by
			// the loop below before anything is drawn.
			cells = new float[10][10];
			// Six vertices per cell (two triangles) for 100 cells.
			vertices = new float[6 * 10*10*floatsPerVertex];
			
			for (int y = 0; y < 10; y++) {
				for (int x = 0; x < 10; x++) {
					cells[y][x] = reversed ? 1.0f : 0.0f;
				}
			}

			glUniform1f(uniformLocations[TransitionEffect.Uniform.kUniformAlpha.ordinal()], 1.0f);
		}
		
		int vertexIndex = 0;

		for (int row = 0; row < 10; row++) {
			float yOffset = (float) row / 10;
			for (int column = 0; column < 10; column++) {
				float xOffset = (float) column / 10;
				float nextXOffset = xOffset + positionStep;
				float nextYOffset = yOffset + positionStep;
				
				float rect_p1_x = -1.0f + 2.0f * xOffset;
				float rect_p1_y = -1.0f + 2.0f * yOffset;
				float rect_p2_x = -1.0f + 2.0f * nextXOffset;
				float rect_p2_y = rect_p1_y; 
				float rect_p3_x = -1.0f + 2.0f * nextXOffset;
				float rect_p3_y = -1.0f + 2.0f * nextYOffset;
				float rect_p4_x = -1.0f + 2.0f * xOffset;
				float rect_p4_y = -1.0f + 2.0f * nextYOffset;
				
				// Sweep position shifted by column, so the wave runs diagonally. Not reversed,
				// progress 0 gives (int)(10*(1-2.2)) = -12 and progress 1 gives 10, so whereColumn
				// moves from column-12 to column+10.
				int whereColumn = (int)(10*(1-2.2*((reversed ? progress : (1.0f-progress)))))+column;
				
				float rect_z = 0.001f;
				
				// the cell value rises in steps behind the moving sweep position
				float cellValue = 0.0f;
				for(float k=0; k<10; k+=1)
				{
					// Thresholds fall from 4 at k=0 to -4 at k=9, so the last k that passes wins:
					// row-whereColumn of -5 or less gives 1.0, exactly 3 gives 0.1, and 4 or more
					// leaves 0.
					if(row - whereColumn < -(int)(2.0 * (4.0 * k / 9) - 4.0)) cellValue = (float)(0.1 + 0.1 * k);
				}	
				
				cells[column][row] = cellValue;
				
		        // Each vertex carries clip-space position, texture coordinates and the cell value.
		        float[] p1 = { rect_p1_x, rect_p1_y, rect_z, xOffset, yOffset, cells[column][row] };
		        float[] p2 = { rect_p2_x, rect_p2_y, rect_z, nextXOffset, yOffset,  cells[column][row] };
		        float[] p3 = { rect_p3_x, rect_p3_y, rect_z, nextXOffset, nextYOffset,  cells[column][row] };
		        float[] p4 = { rect_p4_x, rect_p4_y, rect_z, xOffset, nextYOffset,  cells[column][row] };
		        
		        // Triangles p1,p2,p3 and p1,p3,p4 together cover the quad.
		        copyVertex(vertices, vertexIndex+0, p1);
		        copyVertex(vertices, vertexIndex+1, p2);
		        copyVertex(vertices, vertexIndex+2, p3);
		        copyVertex(vertices, vertexIndex+3, p1);
		        copyVertex(vertices, vertexIndex+4, p3);
		        copyVertex(vertices, vertexIndex+5, p4);
		        
		        vertexIndex+=6;
			}
		}

		
		// Only the second texture is drawn by this effect.
		drawTriangles(GL_TRIANGLES, vertices, 6 * 10*10, textures[1]);
		
		if (finished) {  
			glDisable(GL_BLEND); 
			glDisable(GL_DEPTH_TEST);
		}        
	}
}
