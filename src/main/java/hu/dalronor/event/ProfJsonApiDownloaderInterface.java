/*
 * Typed callback contract: downloadOk receives a ResponseVO subtype, getClazz supplies that type's
 * Class, plus cancel and refresh hooks.
 */
package hu.dalronor.event;

import hu.dalronor.model.apivo.ResponseVO;

public interface ProfJsonApiDownloaderInterface<T extends ResponseVO> {

	void downloadOk(T returnValue);
	void downloadCancel(Boolean cancelByUser);
	
	Class<T> getClazz();
	
	void refresh();
}
