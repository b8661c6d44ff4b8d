package de.tallevik.babyplaces.webservice;

import java.util.List;

/**
 * List result of a BabyPlaces web-service call: the envelope's code and error plus the server's
 * total count and one page of objects. Filled by hand in WSBabyPlaces.readBabyPlacesArrayResponse;
 * objects stays null until a response with an "objects" array was read.
 */
public class WebServiceResponseArray<T> extends WebServiceResponseBase {

	private int total;

	private List<T> objects;

	public WebServiceResponseArray() {
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<T> getObjects() {
		return objects;
	}

	public void setObjects(List<T> objects) {
		this.objects = objects;
	}
}
