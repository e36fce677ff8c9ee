package galbeza.framework.asyncmanager;

/**
 * Base of the services ServiceFactory hands out.
 */
public abstract class GenericService implements Service {
}
