package unnamed;

public final class NegatingTransformer implements Transformer {
    public final ValueProvider provider;

    public NegatingTransformer(ValueProvider provider) {
        this.provider = provider;
    }

    @Override // Transformer
    public Expression transform(Expression expression) {
        // Constants pass through unchanged. Any other expression is wrapped with the provider's
        // value negated.
        if (expression instanceof Constant) {
            return expression;
        }
        return new Negation(-this.provider.getValue(), expression);
    }
}
