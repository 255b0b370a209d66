// Stand-in for the hosting platform's security API.
package com.pb.spectrum.api.security;

/**
 * Permissions on secured entities.
 */
public enum ProductSecurityPermission {
  EXECUTE
}
