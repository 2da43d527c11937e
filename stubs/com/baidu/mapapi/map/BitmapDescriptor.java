// Stand-in for the Baidu map SDK's BitmapDescriptor: names a marker icon by its drawable resource.
// Two descriptors of the same resource are equal.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BitmapDescriptor && ((BitmapDescriptor) o).resourceId == resourceId;
	}

	@Override
	public int hashCode() {
		return resourceId;
	}
}
