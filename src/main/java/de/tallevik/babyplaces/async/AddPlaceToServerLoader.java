/*
 * Sends a new place to the server and, if that succeeds, loads the stored place back so the caller
 * gets it as a result array. A non-empty user comment is posted to the new place between these two
 * calls. On failure the caller still gets an array. It carries the server's code and error, or
 * code -1 and a fixed message when no response came back.
 */
package de.tallevik.babyplaces.async;

import android.content.Context;
import android.text.TextUtils;

import de.tallevik.babyplaces.model.AddPlaceResponse;
import de.tallevik.babyplaces.model.PaidPlace;
import de.tallevik.babyplaces.model.Place;
import de.tallevik.babyplaces.model.auth.User;
import de.tallevik.babyplaces.model.meta.AddPlaceUserForm;
import de.tallevik.babyplaces.webservice.WSBabyPlaces;
import de.tallevik.babyplaces.webservice.WebServiceResponseArray;

public class AddPlaceToServerLoader extends DialogAsyncTaskLoader<WebServiceResponseArray<? extends Place>> {
	private final AddPlaceUserForm placeToAdd;
	private final String deviceId;
	private final User user;

	public AddPlaceToServerLoader(Context context, final AddPlaceUserForm placeToAdd, final User user, final String deviceId) {
		super(context);

		this.placeToAdd = placeToAdd;
		this.user = user;
		this.deviceId = deviceId;
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();

		// Every start runs a fresh request, so the add is sent again each time onStartLoading is
		// called.
		forceLoad();
	}

	@Override
	public WebServiceResponseArray<? extends Place> loadInBackground() {
		WebServiceResponseArray<PaidPlace> wsArray;

		final AddPlaceResponse addPlaceResult = WSBabyPlaces.placeAdd(deviceId, user, placeToAdd.getAddPlaceObject());
		// Code 0 marks success. Only then is the new place id known and used for the comment and
		// the reload.
		if (addPlaceResult != null && addPlaceResult.getCode() == 0) {
			if (placeToAdd.getUserComment() != null
					&& !TextUtils.isEmpty(placeToAdd.getUserComment())) {
				// The comment call's response is not checked, so the reload below runs whatever it
				// returns.
				WSBabyPlaces.placeComment(String.valueOf(addPlaceResult.getPlaceId()), user, placeToAdd.getUserComment());
			}

			wsArray = WSBabyPlaces.place(String.valueOf(addPlaceResult.getPlaceId()));
		} else {
			wsArray = new WebServiceResponseArray<>();
			if (addPlaceResult != null) {
				wsArray.setCode(addPlaceResult.getCode());
				wsArray.setError(addPlaceResult.getError());
			} else {
				wsArray.setCode(-1);
				wsArray.setError("Unknown WebService Error");
			}
		}

		return wsArray;
	}
}
