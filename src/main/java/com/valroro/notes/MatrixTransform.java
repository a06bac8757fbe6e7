/*
 * Wraps an Android Matrix as an O2 transform; getMatrix returns the same instance, so changes made
 * to it show in the transform.
 */
package com.valroro.notes;

import android.graphics.Matrix;

import com.valroro.o2.formula.Geometry.Transform;

class MatrixTransform extends Transform {
  private Matrix matrix;

  public MatrixTransform(Matrix matrix) {
    this.matrix = matrix;
  }

  public Matrix getMatrix() {
    return matrix;
  }

  /**
   * If the matrix has no inverse, Matrix.invert leaves the copy untouched, so the result equals
   * the original.
   */
  @Override
  public Transform invert() {
    Matrix inverseMatrix = new Matrix(this.matrix);
    this.matrix.invert(inverseMatrix);
    return new MatrixTransform(inverseMatrix);
  }

  @Override
  public boolean isIdentity() {
    float f[] = new float[9];
    this.matrix.getValues(f);
    if (f[4] > 0) {
      return true;
    }
    return false;
  }
}
