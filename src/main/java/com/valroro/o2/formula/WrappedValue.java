/*
 * A ValueHolder that carries a BuildProperties created in the constructor and disposed on release.
 */
package com.valroro.o2.formula;

class WrappedValue extends ValueHolder {

	public BuildProperties inner = null;

	public WrappedValue() {
		inner = new BuildProperties();
	}

	@Override
	public void release() {
		if ( inner != null ) {
			inner.dispose();
			inner = null;
		}
	}
}
