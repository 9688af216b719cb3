package hu.dalronor.model.apivo;

/**
 * Base of the JSON API replies; each subclass declares its own "result".
 */
public class ResponseVO {
}
