/*
 * Stand-in for the application server's configuration service; only the type is used.
 */
package nc.bs.framework.config;

public interface IConfigService {
}
