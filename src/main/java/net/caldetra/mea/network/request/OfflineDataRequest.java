package net.caldetra.mea.network.request;

/**
 * Network Request to load and import the offline data of a convention outside of the NetworkController queue
 * (e.g. when a push refers to data not yet stored). Result as RequestSender.getOfflineData ("0" success).
 */

public abstract class OfflineDataRequest extends BaseRequest<Void, Void, String> {

    private Long mConventionId;

    public OfflineDataRequest(Long conventionId) {
        super();
        mConventionId = conventionId;
    }

    @Override
    protected String doInBackground(Void... params) {
        super.doInBackground(params);
        return mRequestSender.getOfflineData(mConventionId);
    }
}
