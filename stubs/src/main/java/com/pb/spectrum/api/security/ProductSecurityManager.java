// Stand-in for the hosting platform's security manager: it grants every permission.
package com.pb.spectrum.api.security;

/**
 * Checks that the current user holds a permission on a secured entity.
 */
public class ProductSecurityManager {

  /**
   * Throws ProductSecurityAccessDeniedException when the permission is not held.
   */
  public void checkPermission(String name, String entityType,
      ProductSecurityPermission permission) {
  }
}
