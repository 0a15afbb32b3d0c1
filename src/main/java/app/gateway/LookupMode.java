/*
 * ApiClient indexes values() with the gateway's number, so reordering these constants changes what
 * every mode means.
 */
package app.gateway;

// The gateway's modes, by ordinal: 0 asks for the IP's country first, 1 and 2 skip that lookup.
public enum LookupMode {
  IP_FIRST,
  ATTRIBUTION_ONLY,
  NONE
}
