// Stand-in for the Facebook SDK's Graph request batch.
package com.facebook;

public class GraphRequestBatch {
    private final GraphRequest[] requests;

    public GraphRequestBatch(GraphRequest... requests) {
        this.requests = requests;
    }

    public void executeAsync() {
        // Each request runs alone, not as one call.
        for (GraphRequest request : requests) {
            request.executeAsync();
        }
    }
}
