/*
 * Adds nothing to NamespaceContext; implementations supply the prefix and namespace URI mappings.
 */
package com.quatalor;

import javax.xml.namespace.NamespaceContext;

public interface NamespaceResolver extends NamespaceContext
{

}
