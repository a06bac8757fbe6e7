/*
 * Draws the screen as 20 full-height vertical strips that rise, bob and settle over the
 * transition, spun about the (-1,1,0) axis and shifted in depth as a whole. Progress falls into
 * bands: up to 0.35 the strips ease in, from 0.35 to 0.65 they bob on a parabola, and above 0.65
 * they ease out. Spin and depth shift live in fields, so through the middle band they keep the
 * values from the last frame that set them. Buffers and per-strip heights are made on the first
 * call, and depth test and optional culling are turned off when finished is true.
 */
package com.valroro.presentation.effects;

import static android.opengl.GLES20.GL_CULL_FACE;
import static android.opengl.GLES20.GL_DEPTH_TEST;
import static android.opengl.GLES20.GL_TRIANGLES;
import static android.opengl.GLES20.glDisable;
import static android.opengl.GLES20.glEnable;
import static android.opengl.GLES20.glUniform1f;

public class ParticleWaveRenderer extends TransitionEffect {

	float spinAmount;
	float heightAmount;
	float[] transformedVertices;
	float currentHeight[];
	float heightRatio[];
	float phaseRatio[];
	float scaleRatio[];
	boolean heightInitialized[];

	@Override
	protected void onPhase(boolean finished) {

		float positionStep = 1.0f/20;

		// t runs from 0 to 1 across the first 0.35 of progress; ease1 = t^3 + 3t^2(1-t) goes from
		// 0 at t=0 to 1 at t=1.
		float t = progress/0.35f;
		float ease1 = (float) (Math.pow(t, 3) +3 * Math.pow(t, 2) * (1 - t));
		// Each factor is zero at its outer band edge, and both equal 100*0.15^2 = 2.25 at progress
		// 0.5, so the bob stays continuous where one hands over to the other.
		float heightFactor1 = (float) (100 * Math.pow(progress - 0.35, 2));
		float heightFactor2 = (float) (100 * Math.pow(progress - 0.65, 2));

		// Subtracting 0.65/0.35 turns t into (progress-0.65)/0.35, so ease2 falls from 1 at
		// progress 0.65 to 0 at progress 1.
		t = t - 1.8571428f;
		float ease2 = (float) (Math.pow(1 - t, 3) + Math.pow(1 - t, 2) * (3 * t));

		if (progress <= 0.35) {
			spinAmount = (float) (-Math.PI * 0.2 * ease1);
		}

		if (progress <= 0.35) {
			heightAmount = (-0.5f * ease1);    
		}

		if (progress > 0.65) {
			if(progress<=1.0f) spinAmount = (float) (-Math.PI * 0.2 * ease2);    
		}

		if (progress > 0.65) {
			if(progress<=1.0f) heightAmount = (-0.5f * ease2);    
		}

		// The first texture is shown up to the midpoint, the second after it.
		int textureIndex = (progress <= 0.5) ? 0 : 1;

		int vertexIndex = 0;
		int vertexCount = 6 * 20;


		if (!attribsEnabled) {
			attribsEnabled = true;
			if(enabled)
				glEnable(GL_CULL_FACE);

			glEnable(GL_DEPTH_TEST);

			transformedVertices = new float[vertexCount * floatsPerVertex];
			currentHeight = new float[20];
			heightRatio = new float[20];
			phaseRatio = new float[20];
			scaleRatio = new float[20];

			heightInitialized = new boolean[20];
			for(int i=0; i<20; i++){
				currentHeight[i]=0.0f;
				heightRatio[i]=0.0f;
				heightInitialized[i] = false;
			}

			for(int i=0; i<20;i++){
				phaseRatio[i] = 1.0f;
				scaleRatio[i] = 1.0f;
			}

			glUniform1f(uniformLocations[TransitionEffect.Uniform.kUniformAlpha.ordinal()], 1.0f);
		}

		for(int j=0; j<1;j++)
			for(int i=0; i<20; i++){

				float r2 = (float) (Math.random()*32767%10);
				float r3 = (float) (Math.random()*32767%10);

				phaseRatio[20*j+i] = r2;
				scaleRatio[20*j+i] = r3;

				float xOffset = (float) i / 20;
				float nextXOffset = xOffset + positionStep;

				// strip corners in clip space, from x = -1..1 and y = -1..1
				float rect_p1_x = -1.0f + 2.0f * xOffset;
				float rect_p1_y = -1.0f + 0.0f * 2.0f;
				float rect_p2_x = -1.0f + 2.0f * nextXOffset;
				float rect_p2_y = rect_p1_y ;
				float rect_p3_x = -1.0f + 2.0f * nextXOffset;
				float rect_p3_y = rect_p1_y + 1*2;
				float rect_p4_x = -1.0f + 2.0f * xOffset;
				float rect_p4_y = rect_p1_y + 1*2;

				// each strip keeps one random height for the whole transition
				float randVal = (float) (-5+(Math.random()*32767)%10);
				if(randVal == 0) randVal = 1;
				if(!heightInitialized[i])
					heightRatio[i] = (randVal/10);
				heightInitialized[i] = true;

				// One rotation serves every strip in the frame; only spinAmount changes it between
				// frames.
				rotationMatrix = rotateMatrix(identityMatrix, spinAmount, new float[] { -1f, 1f, 0f });

				// ratio is +1 or -1, the sign of the strip's height, so the bob adds in the same
				// direction as the height.
				float ratio = heightRatio[i]/(Math.abs(heightRatio[i]));

				if(progress <=0.35){
					//줄 입장 모션
					currentHeight[i] = heightRatio[i]*ease1;
				}

				if(progress >0.35 && progress <=0.5){
					//줄 일렁임
					currentHeight[i] = heightRatio[i]+heightFactor1*ratio;
				}

				if(progress >0.5 && progress <=0.65){
					currentHeight[i] = heightRatio[i]+ratio*heightFactor2;
				}

				if(progress>0.65){
					//줄 퇴장 
					if(progress<=1.0f){
						currentHeight[i] = heightRatio[i]*ease2;
					}

				}

				// Each strip starts flat at its own height before rotation.
				float[] p1 = {rect_p1_x, rect_p1_y, currentHeight[i]};
				float[] p2 = {rect_p2_x, rect_p2_y, currentHeight[i]};
				float[] p3 = {rect_p3_x, rect_p3_y, currentHeight[i]};
				float[] p4 = {rect_p4_x, rect_p4_y, currentHeight[i]};

				p1 = transformPoint(p1, rotationMatrix);
				p2 = transformPoint(p2, rotationMatrix);
				p3 = transformPoint(p3, rotationMatrix);
				p4 = transformPoint(p4, rotationMatrix);

				// The depth shift is added after rotation, so every strip moves the same way along
				// z.
				p1[2] += heightAmount;
				p2[2] += heightAmount;
				p3[2] += heightAmount;
				p4[2] += heightAmount;

				float[] uv1 = {xOffset, 0};
				float[] uv2 = {xOffset+positionStep, 0};
				float[] uv3 = {xOffset+positionStep, 1};
				float[] uv4 = {xOffset, 1};

				p1 = appendVertex(p1, uv1, 1);
				p2 = appendVertex(p2, uv2, 1);
				p3 = appendVertex(p3, uv3, 1);
				p4 = appendVertex(p4, uv4, 1);

				// Corners go in as p1,p3,p2 and p1,p4,p3; this winding decides which side
				// GL_CULL_FACE removes when culling is enabled.
				copyVertex(transformedVertices, vertexIndex+0, p1);
				copyVertex(transformedVertices, vertexIndex+1, p3);
				copyVertex(transformedVertices, vertexIndex+2, p2);

				copyVertex(transformedVertices, vertexIndex+3, p1);
				copyVertex(transformedVertices, vertexIndex+4, p4);
				copyVertex(transformedVertices, vertexIndex+5, p3);


				vertexIndex += 6;
			}

		// All 120 vertices are sent in a single draw call.
		drawTriangles(GL_TRIANGLES, transformedVertices, vertexCount,  (textures[textureIndex]));

		if (finished) {        
			if(enabled) glDisable(GL_CULL_FACE);
			glDisable(GL_DEPTH_TEST);
		}        
	}

}
