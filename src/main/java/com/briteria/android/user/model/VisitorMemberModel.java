package com.briteria.android.user.model;

import java.io.Serializable;

/**
 * This class has no fields, so serializing or parsing it carries no data.
 */
public class VisitorMemberModel implements Serializable {

}
