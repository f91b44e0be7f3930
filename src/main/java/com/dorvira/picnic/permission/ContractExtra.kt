/*
 * Extra that carries text, an email and a subject together.
 */
package com.dorvira.picnic.permission

data class ContractExtra(
    val text: String,
    val email: String,
    val subject: String,
): Extra
