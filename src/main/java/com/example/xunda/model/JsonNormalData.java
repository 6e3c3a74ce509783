/*
 * Declares no members, so it carries only what ResultBase defines, such as result.
 */
package com.example.xunda.model;

public class JsonNormalData extends ResultBase {
}
