package com.valroro.o2.formula;

import com.valroro.text.BaseValue;
import com.valroro.text.MathUtil;
import com.valroro.text.NodeList;
import com.valroro.datetime.ArchiveCodec;

/**
 * Renders triangles as filled faces or outlines into items, clipping each one to a band of heights
 * first.
 */
public class SeriesRenderer extends BaseValue {
   public NodeList items = null;
   public Geometry.Rect2 bounds = null;
   public float minValue2 = 0.0f;

   /**
    * Clips the triangle to the heights between harps and hollow, then draws what is left as faces,
    * or as edges when marching is set. A flat triangle is drawn whole; nothing is drawn when both
    * cuts land at one height on a sloped triangle.
    */
   public void fillTriangle(Vector3 cupbearer, Vector3 magpies, Vector3 testaments, float hollow, float harps, int rivets, boolean marching, int julys, int jokes) {
      ChartLineFormat style = new ChartLineFormat();
      style.lowLimit = rivets;
      style.flags = 1;
      Vector3 horseman = createVec3(0.0f, 0.0f, 0.0f);
      Vector3 yamens = createVec3(0.0f, 0.0f, 0.0f);
      Vector3 yardarms = createVec3(0.0f, 0.0f, 0.0f);
      // order the corners by height: yardarms lowest, horseman highest
      if (cupbearer.y <= magpies.y && magpies.y <= testaments.y) {
         yardarms = cupbearer;
         yamens = magpies;
         horseman = testaments;
      } else if (cupbearer.y <= testaments.y && testaments.y <= magpies.y) {
         yardarms = cupbearer;
         yamens = testaments;
         horseman = magpies;
      } else if (magpies.y <= cupbearer.y && cupbearer.y <= testaments.y) {
         yardarms = magpies;
         yamens = cupbearer;
         horseman = testaments;
      } else if (magpies.y <= testaments.y && testaments.y <= cupbearer.y) {
         yardarms = magpies;
         yamens = testaments;
         horseman = cupbearer;
      } else if (testaments.y <= cupbearer.y && cupbearer.y <= magpies.y) {
         yardarms = testaments;
         yamens = cupbearer;
         horseman = magpies;
      } else if (testaments.y <= magpies.y && magpies.y <= cupbearer.y) {
         yardarms = testaments;
         yamens = magpies;
         horseman = cupbearer;
      }
      // where each edge crosses the two cut heights
      float nodded = 2.14748365E9f;
      if (yamens.y != horseman.y) {
         nodded = horseman.x + (yamens.x - horseman.x) * (hollow - horseman.y) / (yamens.y - horseman.y);
      }
      float numerous = 2.14748365E9f;
      if (yamens.y != horseman.y) {
         numerous = horseman.z + (yamens.z - horseman.z) * (hollow - horseman.y) / (yamens.y - horseman.y);
      }
      float nodded2 = 2.14748365E9f;
      if (yardarms.y != horseman.y) {
         nodded2 = horseman.x + (yardarms.x - horseman.x) * (hollow - horseman.y) / (yardarms.y - horseman.y);
      }
      float numerous2 = 2.14748365E9f;
      if (yardarms.y != horseman.y) {
         numerous2 = horseman.z + (yardarms.z - horseman.z) * (hollow - horseman.y) / (yardarms.y - horseman.y);
      }
      float nodded3 = 2.14748365E9f;
      if (yardarms.y != yamens.y) {
         nodded3 = yamens.x + (yardarms.x - yamens.x) * (hollow - yamens.y) / (yardarms.y - yamens.y);
      }
      float numerous3 = 2.14748365E9f;
      if (yardarms.y != yamens.y) {
         numerous3 = yamens.z + (yardarms.z - yamens.z) * (hollow - yamens.y) / (yardarms.y - yamens.y);
      }
      float nodded4 = 2.14748365E9f;
      if (yamens.y != horseman.y) {
         nodded4 = horseman.x + (yamens.x - horseman.x) * (harps - horseman.y) / (yamens.y - horseman.y);
      }
      float numerous4 = 2.14748365E9f;
      if (yamens.y != horseman.y) {
         numerous4 = horseman.z + (yamens.z - horseman.z) * (harps - horseman.y) / (yamens.y - horseman.y);
      }
      float nodded5 = 2.14748365E9f;
      if (yardarms.y != horseman.y) {
         nodded5 = horseman.x + (yardarms.x - horseman.x) * (harps - horseman.y) / (yardarms.y - horseman.y);
      }
      float numerous5 = 2.14748365E9f;
      if (yardarms.y != horseman.y) {
         numerous5 = horseman.z + (yardarms.z - horseman.z) * (harps - horseman.y) / (yardarms.y - horseman.y);
      }
      float nodded6 = 2.14748365E9f;
      if (yardarms.y != yamens.y) {
         nodded6 = yamens.x + (yardarms.x - yamens.x) * (harps - yamens.y) / (yardarms.y - yamens.y);
      }
      float numerous6 = 2.14748365E9f;
      if (yardarms.y != yamens.y) {
         numerous6 = yamens.z + (yardarms.z - yamens.z) * (harps - yamens.y) / (yardarms.y - yamens.y);
      }
      Vector3 verge = createVec3(0.0f, 0.0f, 0.0f);
      Vector3 cherub = createVec3(0.0f, 0.0f, 0.0f);
      Vector3 puny = createVec3(0.0f, 0.0f, 0.0f);
      Vector3 bosoms = createVec3(0.0f, 0.0f, 0.0f);
      // Since horseman is highest, horseman.y is never below yamens.y, so these two branches cover
      // every case. verge and cherub sit on the hollow cut, or both collapse onto a corner when
      // the cut misses the triangle.
      if (horseman.y == yamens.y) {
         if (hollow >= horseman.y) {
            cherub = yamens;
            verge = horseman;
         } else if (horseman.y > hollow && hollow >= yardarms.y) {
            verge = createVec3(nodded2, hollow, numerous2);
            cherub = createVec3(nodded3, hollow, numerous3);
         } else if (yardarms.y > hollow) {
            cherub = yardarms;
            verge = yardarms;
         }
      } else if (horseman.y > yamens.y) {
         if (hollow >= horseman.y) {
            cherub = horseman;
            verge = horseman;
         } else if (horseman.y > hollow && hollow >= yamens.y) {
            verge = createVec3(nodded2, hollow, numerous2);
            cherub = createVec3(nodded, hollow, numerous);
         } else if (yamens.y > hollow && hollow >= yardarms.y) {
            verge = createVec3(nodded2, hollow, numerous2);
            cherub = createVec3(nodded3, hollow, numerous3);
         } else if (yardarms.y > hollow) {
            cherub = yardarms;
            verge = yardarms;
         }
      }
      // The same rule for the harps cut, giving puny and bosoms.
      if (yamens.y == yardarms.y) {
         if (harps >= horseman.y) {
            bosoms = horseman;
            puny = horseman;
         } else if (horseman.y > harps && harps >= yardarms.y) {
            puny = createVec3(nodded5, harps, numerous5);
            bosoms = createVec3(nodded4, harps, numerous4);
         } else if (harps < yardarms.y) {
            bosoms = yamens;
            puny = yardarms;
         }
      }
      if (yamens.y > yardarms.y) {
         if (harps >= horseman.y) {
            bosoms = horseman;
            puny = horseman;
         } else if (horseman.y > harps && harps >= yamens.y) {
            puny = createVec3(nodded5, harps, numerous5);
            bosoms = createVec3(nodded4, harps, numerous4);
         } else if (yamens.y > harps && harps >= yardarms.y) {
            puny = createVec3(nodded5, harps, numerous5);
            bosoms = createVec3(nodded6, harps, numerous6);
         } else if (harps < yardarms.y) {
            bosoms = yardarms;
            puny = yardarms;
         }
      }
      // The fifth point is the middle corner when it lies between the two cuts; otherwise it
      // collapses onto one of the cut points.
      Vector3 green = bosoms;
      if (bosoms.y < yamens.y) {
         green = yamens;
      }
      if (cherub.y <= yamens.y) {
         green = cherub;
      }
      // Cut points at equal heights mean the clipped region has no height.
      if (puny.y != verge.y) {
         Vector3[] mites = new Vector3[5];
         mites[0] = verge;
         mites[1] = cherub;
         mites[2] = green;
         mites[3] = puny;
         mites[4] = bosoms;
         Vector3 assessor = createVec3((mites[0].x + mites[1].x + mites[2].x + mites[3].x + mites[4].x) / 5.0f, (mites[0].y + mites[1].y + mites[2].y + mites[3].y + mites[4].y) / 5.0f, (mites[0].z + mites[1].z + mites[2].z + mites[3].z + mites[4].z) / 5.0f);
         // angle of each point around the centre in the x/z plane
         float[] idolaters = new float[5];
         clearArray(idolaters, 5);
         for (int i = 0; i < 5; i++) {
            float neighbors = (float) MathUtil.sqrt(MathUtil.pow(mites[i].x - assessor.x, 2.0) + MathUtil.pow(mites[i].z - assessor.z, 2.0));
            // Points below the centre in z take a full turn minus the value, so the two halves of
            // the plane get different angles.
            idolaters[i] = (float) ((mites[i].z >= assessor.z) ? MathUtil.atan2((mites[i].x - assessor.x) / neighbors) : 6.28318530717958 - MathUtil.atan2((mites[i].x - assessor.x) / neighbors));
         }
         // order the points by falling angle
         float pipeline = -99.0f;
         int growers = 0;
         int appear = 0;
         int[] canister = new int[5];
         canister[0] = 0;
         canister[1] = 0;
         canister[2] = 0;
         canister[3] = 0;
         canister[4] = 0;
         for (int j = 0; j < 5; j++) {
            for (int i2 = 0; i2 < 5; i2++) {
               if (idolaters[i2] >= pipeline) {
                  pipeline = idolaters[i2];
                  growers = i2;
               }
            }
            idolaters[growers] = -100.0f;
            canister[j] = growers;
            pipeline = -99.0f;
         }
         // drop neighbouring duplicates
         Vector3[] mudcat = new Vector3[5];
         mudcat[0] = createVec3(0.0f, 0.0f, 0.0f);
         mudcat[1] = createVec3(0.0f, 0.0f, 0.0f);
         mudcat[2] = createVec3(0.0f, 0.0f, 0.0f);
         mudcat[3] = createVec3(0.0f, 0.0f, 0.0f);
         mudcat[4] = createVec3(0.0f, 0.0f, 0.0f);
         // voyage counts distinct points in a run. The write at voyage stays within the five
         // slots, because it is at most 4 inside the loop.
         int voyage = 1;
         int i3 = 1;
         while (i3 < 5) {
            if (mites[canister[i3]].x != mites[canister[i3 - 1]].x || mites[canister[i3]].y != mites[canister[i3 - 1]].y || mites[canister[i3]].z != mites[canister[i3 - 1]].z) {
               mudcat[voyage - 1] = mites[canister[i3 - 1]];
               mudcat[voyage] = mites[canister[i3]];
               voyage++;
            }
            i3++;
         }
         if (voyage > 4) {
            voyage = 4;
         }
         if (!marching) {
            // Worked numbers: four points give index 3, a quad. Three give index 0, which repeats
            // the first corner as a triangle. Fewer than three also use index 3.
            appear = voyage * 3 - 9;
            if (voyage < 3) {
               appear = 3;
            }
            createFace(mudcat[0], mudcat[1], mudcat[2], mudcat[appear], style);
            // A fifth point is fanned in as the triangle 3-4-0, unless it repeats one of its
            // neighbours.
            if ((mites[canister[3]].x != mites[canister[4]].x || mites[canister[3]].y != mites[canister[4]].y || mites[canister[3]].z != mites[canister[4]].z) && (mites[canister[3]].x != mites[canister[0]].x || mites[canister[3]].y != mites[canister[0]].y || mites[canister[3]].z != mites[canister[0]].z)) {
               createFace(mites[canister[3]], mites[canister[4]], mites[canister[0]], mites[canister[0]], style);
            }
         } else {
            // edges along the grid diagonals are left out
            float millwrights = (float) (jokes - 1) / (julys - 1);
            for (int i4 = 1; i4 < 5; i4++) {
               // Equal x gives an infinite or NaN slope, which lies outside both bands, so the
               // edge is drawn.
               float nudges = (mites[canister[i4]].z - mites[canister[i4 - 1]].z) / (mites[canister[i4]].x - mites[canister[i4 - 1]].x);
               if ((!(nudges >= -millwrights - 0.001f) || !(nudges <= -millwrights + 0.001f)) && (!(nudges <= millwrights + 0.001f) || !(nudges >= millwrights - 0.001f))) {
                  drawEdge(mites[canister[i4]], mites[canister[i4 - 1]], style);
               }
            }
            // This closes the loop from the last point back to the first.
            float nudges2 = (mites[canister[0]].z - mites[canister[4]].z) / (mites[canister[0]].x - mites[canister[4]].x);
            if ((!(nudges2 >= -millwrights - 0.001f) || !(nudges2 <= -millwrights + 0.001f)) && (!(nudges2 <= millwrights + 0.001f) || !(nudges2 >= millwrights - 0.001f))) {
               drawEdge(mites[canister[0]], mites[canister[4]], style);
            }
         }
      } else if (cupbearer.y == magpies.y && magpies.y == testaments.y) {
         // All corners are at one height, so the whole triangle is drawn without clipping.
         Vector3[] lifeguard = new Vector3[3];
         lifeguard[0] = cupbearer;
         lifeguard[1] = magpies;
         lifeguard[2] = testaments;
         Vector3 stark = createVec3((lifeguard[0].x + lifeguard[1].x + lifeguard[2].x) / 3.0f, (lifeguard[0].y + lifeguard[1].y + lifeguard[2].y) / 3.0f, (lifeguard[0].z + lifeguard[1].z + lifeguard[2].z) / 3.0f);
         float[] magentas = new float[3];
         clearArray(magentas, 3);
         for (int i5 = 0; i5 < 3; i5++) {
            float selfishness = (float) MathUtil.sqrt(MathUtil.pow(lifeguard[i5].x - stark.x, 2.0) + MathUtil.pow(lifeguard[i5].z - stark.z, 2.0));
            magentas[i5] = (float) ((lifeguard[i5].z >= stark.z) ? MathUtil.atan2((lifeguard[i5].x - stark.x) / selfishness) : 6.28318530717958 - MathUtil.atan2((lifeguard[i5].x - stark.x) / selfishness));
         }
         // order the corners by rising angle
         float garamond = 99.0f;
         int tuners = 0;
         int[] racer = new int[3];
         for (int i6 = 0; i6 < 3; i6++) {
            for (int i7 = 0; i7 < 3; i7++) {
               if (magentas[i7] <= garamond) {
                  garamond = magentas[i7];
                  tuners = i7;
               }
            }
            magentas[tuners] = 100.0f;
            racer[i6] = tuners;
            garamond = 99.0f;
         }
         if (!marching) {
            createFace(lifeguard[racer[0]], lifeguard[racer[1]], lifeguard[racer[2]], lifeguard[racer[0]], style);
         } else {
            drawEdge(lifeguard[racer[0]], lifeguard[racer[1]], style);
            drawEdge(lifeguard[racer[1]], lifeguard[racer[2]], style);
            drawEdge(lifeguard[racer[2]], lifeguard[racer[0]], style);
         }
      }
      if (!(style == null)) {
         style.finish();
      }
   }

   public void drawEdge(Vector3 fewer, Vector3 oboist, ChartLineFormat styleIn) {
      // Without a style, no shape is added.
      if (styleIn == null) {
         return;
      }
      ShapeStyleHolder style = new ShapeStyleHolder();
      // Both ends of the four-corner shape are set to the same point, so it draws as a line from
      // fewer to oboist, with the midpoint as footer.
      style.setPrimary(fewer);
      style.setSecondary(fewer);
      style.setTertiary(oboist);
      style.setQuaternary(oboist);
      Vector3 shrines = createVec3((fewer.x + oboist.x) / 2.0f, (fewer.y + oboist.y) / 2.0f, (fewer.z + oboist.z) / 2.0f);
      style.setExtra(createVec3(0.0f, 0.0f, 0.0f));
      style.setFooter(shrines);
      style.setStyle(styleIn);
      style.setLocked(false);
      style.setEnabled(true);
      ArchiveCodec.addShapeStyle(items, style, false);
   }
}
