/*
 * Stand-in for the application server's Redis key domains.
 */
package nc.bs.framework.redis;

public enum Domains {
    UAP
}
