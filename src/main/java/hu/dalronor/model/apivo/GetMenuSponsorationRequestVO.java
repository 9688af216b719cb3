/*
 * Builds a request with no parameters that only sets the menu sponsoration method name.
 */
package hu.dalronor.model.apivo;

public class GetMenuSponsorationRequestVO extends RequestVO {

	private final static String METHOD_NAME = "profJsonApiController.getMenuSponsoration";

	public GetMenuSponsorationRequestVO() {

		this.setMethod(METHOD_NAME);
	}
}
