/*
 * Builds a request for registration parameters that carries no params and flags itself cacheable.
 */
package hu.dalronor.model.apivo;

public class RegistrationParamsRequestVO extends RequestVO {

	private final static String METHOD_NAME = "profJsonApiController.getRegistrationParams";

	public RegistrationParamsRequestVO () {

		this.setCacheable(true);
		this.setMethod(METHOD_NAME);
	}
}
