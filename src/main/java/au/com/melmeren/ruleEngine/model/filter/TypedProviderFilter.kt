/*
 * Provider-filter base that passes type and provider key upward, keeping private copies; id and
 * name use defaults.
 */
package au.com.melmeren.ruleEngine.model.filter

abstract class TypedProviderFilter<T>(
    filterType: String,
    criterionProviderKey: String
): ProviderFilter<T>(filterType = filterType, criterionProviderKey = criterionProviderKey) {
    private val typeName: String = filterType
    private val providerKey: String = criterionProviderKey
}
