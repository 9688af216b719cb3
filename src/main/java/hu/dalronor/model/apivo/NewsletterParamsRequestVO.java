/*
 * Builds a request for newsletter parameter lists that sends no params, only the method name, and
 * flags itself cacheable.
 */
package hu.dalronor.model.apivo;

public class NewsletterParamsRequestVO extends RequestVO {

	private final static String METHOD_NAME = "profJsonApiController.getNewsletterParams";
	
	public NewsletterParamsRequestVO() {
		
		this.setCacheable(true);
		this.setMethod(METHOD_NAME);
	}
}
