// Stand-in for the ExoPlayer library type of the same name (not served on the registries here):
// only the members this project names.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

	interface Factory {
		DataSource createDataSource();
	}
}
