// Stand-in for play-services-wearable (com.google.android.gms.wearable), which no registry here serves:
// nodes are the wearables reached through the Wear OS link, and the stand-in has no such link.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocalApiClient;

import java.util.Collections;
import java.util.List;

public class Wearable {
    public static final Api<Api.ApiOptions.NoOptions> API = LocalApiClient.api("Wearable.API");

    /** Answers with the nodes of the Wear OS link: none, as this device has no such link. */
    public static final NodeApi NodeApi = new NodeApi() {
        @Override
        public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            final Status status = client.isConnected() ? Status.RESULT_SUCCESS : new Status(com.google.android.gms.common.api.CommonStatusCodes.API_NOT_CONNECTED);
            return PendingResults.immediatePendingResult(new GetConnectedNodesResult() {
                @Override
                public List<Node> getNodes() {
                    return Collections.emptyList();
                }

                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }
    };

    private Wearable() {
    }
}
