package au.com.melmeren.ruleEngine.model.action

/**
 * The actions of a rule: each is a [TypedAction], read through its "actionType" label.
 */
typealias ManageableAction = TypedAction
