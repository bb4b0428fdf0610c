// Stand-in for firebase-jobdispatcher's Job and Job.Builder.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public final class Job implements JobParameters {

    /** Constraint: run only while a network is connected. */
    public static final int ON_ANY_NETWORK = 2;

    private final String service;
    private final String tag;
    private final boolean recurring;
    /**
     * Lifetime and retry strategy are stored but never read in this stub, so jobs are neither
     * persisted nor retried.
     */
    private final int lifetime;
    private final Trigger trigger;
    private final boolean replaceCurrent;
    private final RetryStrategy retryStrategy;
    private final int[] constraints;
    private final Bundle extras;

    private Job(Builder builder) {
        service = builder.service.getName();
        tag = builder.tag;
        recurring = builder.recurring;
        lifetime = builder.lifetime;
        trigger = builder.trigger;
        replaceCurrent = builder.replaceCurrent;
        retryStrategy = builder.retryStrategy;
        constraints = builder.constraints == null ? new int[0] : builder.constraints.clone();
        extras = builder.extras == null ? new Bundle() : new Bundle(builder.extras);
    }

    @Override
    public String getService() {
        return service;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public Trigger getTrigger() {
        return trigger;
    }

    public boolean shouldReplaceCurrent() {
        return replaceCurrent;
    }

    public int[] getConstraints() {
        return constraints.clone();
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        private int lifetime = 1;
        private Trigger trigger = Trigger.executionWindow(0, 0);
        private boolean replaceCurrent;
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private int[] constraints;
        private Bundle extras;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        /** 1 = until next boot, 2 = forever; jobs here live as long as the app's process. */
        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setConstraints(int[] constraints) {
            this.constraints = constraints;
            return this;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        /**
         * Checks only for a service and a tag, unlike the library, whose builder runs the
         * dispatcher's validator over the whole job.
         */
        public Job build() {
            if (service == null || tag == null) {
                throw new IllegalStateException("A job needs a service and a tag");
            }
            return new Job(this);
        }
    }
}
