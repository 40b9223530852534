/*
 * Declares an empty public class in the social package, with no members.
 */
package com.zalnovio.app.social;

public class LinkedInSocialProvider {
}
