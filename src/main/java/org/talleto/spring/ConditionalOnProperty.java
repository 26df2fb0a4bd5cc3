/*
 * Spring condition annotation: through @Conditional, Spring calls OnPropertyCondition.matches for
 * each annotated class while registering beans, and skips the class when it returns false.
 */
package org.talleto.spring;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.context.annotation.Conditional;
import org.springframework.core.type.AnnotatedTypeMetadata;

/**
 * Registers the bean only when the Environment property named by value equals havingValue,
 * ignoring case; when the property is absent, only if matchIfMissing.
 */
@Retention(RetentionPolicy.RUNTIME)
@Conditional(ConditionalOnProperty.OnPropertyCondition.class)
public @interface ConditionalOnProperty {

    String value();

    String havingValue();

    boolean matchIfMissing() default false;

    class OnPropertyCondition implements Condition {
        @Override
        public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
            Map<String, Object> attributes = metadata.getAnnotationAttributes(ConditionalOnProperty.class.getName());
            // Looks up the Environment, which in a standard Spring context includes JVM system
            // properties and OS environment variables.
            String property = context.getEnvironment().getProperty((String) attributes.get("value"));
            // An empty string counts as present, not missing, so it goes on to the havingValue
            // comparison.
            if (property == null) {
                return (Boolean) attributes.get("matchIfMissing");
            }
            return property.equalsIgnoreCase((String) attributes.get("havingValue"));
        }
    }
}
