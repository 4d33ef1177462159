package au.com.melmeren.application.model.filter

/**
 * Keys to the different types of criterion used by Filters.
 */
enum class CriterionKeys {

  /**
   * Key to be used for Filters that need to evaluate against current Location.
   */
  Location,

  /**
   * Key to be used for Filters that need to evaluate about current orientation bearing.
   */
  Bearing,

  /**
   * Key to be used for Filters that need to evaluate against their loaded Fences.
   */
  Fences,

  /**
   * Key to be used for Filters that need to evaluate about current time.
   */
  Time,

  /**
   * Key to be used for Filters that need to evaluate about current speed.
   */
  Speed
}
