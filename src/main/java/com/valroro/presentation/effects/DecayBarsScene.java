/*
 * Draws textures[1] as 500 full-width horizontal strips, each with a per-strip level that climbs
 * toward one as a shared counter rises, so the image builds up line by line in random order. The
 * counter progress2 advances one fixed step per frame and wraps to zero on reaching one. On the
 * first step of each cycle, the strips listed in barOrder are switched on and the list is rerolled
 * at random; on later steps, the listed strips follow the counter. Bit 31 of pattern inverts every
 * strip's level.
 */
package com.valroro.presentation.effects;

import android.opengl.GLES20;

public class DecayBarsScene extends TransitionEffect
{
	/**
	 * Indices of the strips to update; entries start at 1 and are rerolled at random during
	 * activation.
	 */
	int barOrder[];
	float barLevels[];
	boolean barActive[];
	float barVertices[];
	
	/**
	 * Cycle counter kept across frames; it grows by one barStep per call and resets once it
	 * reaches 1.
	 */
	float progress2;
	
	@Override
	protected void onPhase(boolean rendered)
	{

		int numBars = 500;
		int direction = 0;
		
		if((pattern&0x80000000)!=0)
			direction = 1;
		
		float barHeight = (1.0f) / numBars;
		float barStep = (1.0f) / (2.0f*duration);
		int r;
		float green;
		// Time since the previous call as a fraction of duration; frameTime is reset right after,
		// so each call measures only its own gap.
		float timeSpent = (System.currentTimeMillis()-frameTime)/duration;
		int barCount;
		
		int vertexCount = 3*2*numBars;
		int barIndex;
		float barDirection;
		
		float sinceStart;
		
		frameTime = System.currentTimeMillis();
		
		// Number of order entries handled this frame, scaled by how many barSteps that gap spans.
		barCount = (int)Math.ceil((timeSpent/barStep)*numBars);		
		
		// Arrays are rebuilt on the first call and whenever barCount outgrows them, so the loops
		// below can index up to barCount.
		if(!attribsEnabled||barCount>barLevels.length)
		{
			int barTotal;
			if(barCount>numBars)
				barTotal = barCount;
			else
				barTotal = numBars;
			
			attribsEnabled = true;
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

			barLevels = new float[barTotal];
			barActive = new boolean[barTotal];
			barOrder = new int[barTotal];
			barVertices = new float[floatsPerVertex*vertexCount];
			
			// Only the first numBars entries are set here; any larger tail keeps Java's default
			// values of 0 and false.
			for(int x=0;x<numBars;x++)
			{
				barOrder[x] = 1;
				barLevels[x] = 0.0f;
				barActive[x] = false;
			}
			
			
			GLES20.glUniform1f(uniformLocations[Uniform.kUniformAlpha.ordinal()], 1.0f);
		}		
		
		sinceStart = (System.currentTimeMillis()-startTime);
		
		r = 0;
		
		progress2 += barStep;
		
		int item;
		// Holds right after a wrap and on the very first frame, when progress2 equals a single
		// barStep.
		if(progress2<=barStep)
		{
			// First step of a cycle: activate bars and pick new random ones
			while(r<barCount)
			{
				barActive[barOrder[r]] = true;
				barLevels[barOrder[r]] = progress2;
				
				if(barLevels[barOrder[r]]>=1.0f)
					barLevels[barOrder[r]] = 1.0f;
				 
				r++;
				// Rerolls until an inactive bar comes up, but gives up once sinceStart reaches
				// duration or no inactive bar is left.
				while(r<barCount&&barActive[barOrder[r]]&&hasInactiveBar(numBars))
				{
					// The roll yields an index from 0 to 499, possibly one already active, which
					// is why the loop checks again.
					barOrder[r] = (int)((Math.random()*Short.MAX_VALUE)%numBars);
					
					if(sinceStart>=duration)
						break;
				}
				
				if(sinceStart>=duration)
					break;
			}
		}
		else
		{
			for(r=0;r<barCount;r++)
			{
				// Skips entries outside the arrays, since barCount can exceed barOrder's length.
				if(r<barOrder.length&&barOrder[r]>=0&&barOrder[r]<barLevels.length)
				{
					item = barOrder[r];
					barLevels[item] = progress2;
					
					if(barLevels[item]>=1.0f)
						barLevels[item] = 1.0f;
				}
			}
		}
				
		if(progress2>=1.0f)
			progress2 = 0.0f;
		
		
		// barDirection counts strips 0 to 499 as a float, so green = barDirection/500 is the
		// strip's lower edge; for example, strip 250 spans v 0.5 to 0.502.
		for(barIndex=0,barDirection=0.0f;barDirection<numBars;barDirection=1+barDirection,barIndex++)
		{
			green = barDirection/numBars;
			
			float level;
			if(direction==1)
				level = 1.0f-barLevels[(int)barDirection];
			else
				level = barLevels[(int)barDirection];
			
			float corners[] = {
								-1.0f+2.0f*0.0f, -1.0f+2.0f*green, 0.001f, 0.0f, green, level,
								-1.0f+2.0f*1.0f, -1.0f+2.0f*green, 0.001f, 1.0f, green, level,
								-1.0f+2.0f*1.0f, -1.0f+2.0f*(green+barHeight), 0.001f, 1.0f, green+barHeight, level,
								-1.0f+2.0f*0.0f, -1.0f+2.0f*(green+barHeight), 0.001f, 0.0f, green+barHeight, level
			};
			
			// Splits each strip's quad into triangles 0-1-2 and 0-2-3; six vertices per strip,
			// written at barIndex*6, fill exactly vertexCount = 3000.
			int indices[] = {0, 1, 2, 0, 2, 3};
			
			for(int x=0;x<6;x++)
			{
				float vertex[] = new float[]{corners[(indices[x]*6)+0], corners[(indices[x]*6)+1],
											corners[(indices[x]*6)+2], corners[(indices[x]*6)+3],
											corners[(indices[x]*6)+4], corners[(indices[x]*6)+5]};
				
				copyVertex(barVertices, (barIndex*6)+x, vertex);
			}
		}

		drawTriangles(GLES20.GL_TRIANGLES, barVertices, vertexCount, textures[1]);

		if(rendered)
		{
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
			GLES20.glDisable(GLES20.GL_BLEND);
		}
	}
	
	/**
	 * Scans the first count flags and returns true as soon as one strip is still off.
	 */
	private boolean hasInactiveBar(int count)
	{
		for(int x=0;x<count;x++)
			if(!barActive[x])
				return true;
		return false;
	}
}
