/*
 * Marker interface with no members; BrowserExtra and ContractExtra implement it.
 */
package com.dorvira.picnic.permission

interface Extra
