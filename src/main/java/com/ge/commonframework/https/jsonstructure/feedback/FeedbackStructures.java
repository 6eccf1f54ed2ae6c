package com.ge.commonframework.https.jsonstructure.feedback;

/**
 * Body of POST /v1/feedback; nothing fills it yet.
 */
public class FeedbackStructures {
}
