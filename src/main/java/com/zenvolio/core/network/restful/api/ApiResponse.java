package com.zenvolio.core.network.restful.api;

/**
 * An answer with no payload of its own.
 */
public class ApiResponse extends AbstractResponse {
}
