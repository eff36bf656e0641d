// Stand-in for the ExoPlayer library type of the same name (not served on the registries here):
// hands data source creation on to the HTTP factory it is given.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {
	private final DataSource.Factory baseDataSourceFactory;

	public DefaultDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter,
			DataSource.Factory baseDataSourceFactory) {
		this.baseDataSourceFactory = baseDataSourceFactory;
	}

	@Override
	public DataSource createDataSource() {
		// Returned bare, unlike ExoPlayer's DefaultDataSource wrapping.
		return baseDataSourceFactory.createDataSource();
	}
}
