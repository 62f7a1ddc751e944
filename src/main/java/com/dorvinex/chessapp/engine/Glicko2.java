package com.dorvinex.chessapp.engine;

import java.util.List;

/**
 * Glicko-2 rating system by Mark Glickman.
 */
public class Glicko2 {
    /**
     * Holds a rating on the Glicko-1 scale plus its Glicko-2 equivalents mu and phi, which setAll
     * keeps in step.
     */
    public static class Rating {
        private double rating;
        private double deviation;
        private double volatility;
        private double mu;
        private double phi;

        /**
         * Defaults 1500/350/0.06 give mu 0 and phi of about 2.015.
         */
        public Rating() {
            setAll(1500, 350, 0.06);
        }

        /**
         * Non-numeric text throws NumberFormatException, and a null string throws
         * NullPointerException.
         */
        public Rating(String rating, String deviation, String volatility) {
            setAll(Double.parseDouble(rating), Double.parseDouble(deviation), Double.parseDouble(volatility));
        }

        public double getRating() {
            return rating;
        }

        public double getDeviation() {
            return deviation;
        }
        public double getVolatility() {
            return volatility;
        }
        double getPhi() {
            return phi;
        }
        double getMu() {
            return mu;
        }
        /**
         * Changes rating only. mu keeps its old value until setAll is called, and updateRating
         * works from mu.
         */
        public void setRating(double rating){
            this.rating=rating;
        }
        public final void setAll(double rating, double deviation, double volatility) {
            this.rating = rating;
            this.deviation = deviation;
            this.volatility = volatility;
            this.mu = toGlicko2Rating(rating);
            this.phi = toGlicko2Scale(deviation);
        }

        @Override
        public String toString() {
            return "Rating [rating=" + rating + ", deviation=" + deviation + ", volatility=" + volatility + "]";
        }
    }

    /**
     * The system constant tau, which limits how fast volatility can change between periods.
     */
    private static final double VOLATILITY_CHANGE_RATE = 0.5;
    /**
     * Bracket width at which the volatility iteration stops.
     */
    private static final double CONVERGENCE_TOLERANCE = 0.000001;
    /**
     * Converts between the two scales: rating 1673.7178 maps to mu 1.0.
     */
    private static final double SCALE = 173.7178;
    private static final double PI_SQUARED = Math.PI * Math.PI;

    /**
     * f(x) from the volatility step; the root of f in x is ln(sigma'^2).
     */
    static double volatilityFunction(double x, double phi, double v, double delta, double a) {
        final double expX = Math.pow(Math.E, x);
        final double delta2 = delta * delta;
        final double denominator1 = (phi * phi + v + expX);
        final double first = expX * (delta2 - denominator1) / (2 * denominator1 * denominator1);
        final double second = (x - a) / (VOLATILITY_CHANGE_RATE * VOLATILITY_CHANGE_RATE);
        return first - second;
    }

    /**
     * g(phi) shrinks the weight of an opponent whose rating is uncertain. g(0) is 1, and it falls
     * toward 0 as phi grows.
     */
    static double reduceImpact(double phi) {
        return 1 / Math.sqrt(phi * phi * 3 / PI_SQUARED + 1);
    }

    /**
     * Expected score of rater against ratee, between 0 and 1; equal mu gives 0.5.
     */
    static double expectedScore(Rating rater, Rating ratee) {
        return 1 / (1 + Math.exp(-reduceImpact(ratee.getPhi()) * (rater.getMu() - ratee.getMu())));
    }

    static double toGlicko2Rating(double rating) {
        return (rating - 1500) / SCALE;
    }

    static double toGlicko1Rating(double mu) {
        return mu * SCALE + 1500;
    }

    static double toGlicko2Scale(double deviation) {
        return deviation / SCALE;
    }

    static double toGlicko1Deviation(double phi) {
        return phi * SCALE;
    }

    /**
     * Updates rater in place from one rating period; ratees and scores are parallel lists. Returns
     * unchanged if rater or ratees is null or empty, or the sizes differ. A null scores list with
     * non-empty ratees throws NullPointerException.
     */
    public static void updateRating(Rating rater, List<Rating> ratees, List<Double> scores) {
        if (rater == null || ratees == null || ratees.isEmpty() || ratees.size() != scores.size()) {
            return;
        }
        double temp = 0;
        double estimatedVarianceInv = 0;
        double expScore = 0;

        // 1. For each competitor, calculate the expected score of the player for the
        // match.
        // 2. Calculate the estimated variance (the quality of the information gained
        // from the competition):
        for (int i = 0; i < ratees.size(); i++) {
            Rating rateeRating = ratees.get(i);
            double result = scores.get(i);

            final double phiJ = reduceImpact(rateeRating.getPhi());
            final double expectedScore = expectedScore(rater, rateeRating);
            estimatedVarianceInv += phiJ * phiJ * expectedScore * (1 - expectedScore);
            expScore += phiJ * (result - expectedScore);
        }
        final double estimatedVariance = 1 / estimatedVarianceInv;
        expScore = estimatedVariance * expScore;
        // 4. Calculate the new volatility, sigma', for the rating period by
        // executing a function
        // of which is an iterative algorithm as follows.

        // B. Set a=ln(sigma^2)
        double a = Math.log(rater.getVolatility() * rater.getVolatility());

        // C. Set the initial values of the iterative algorithm as follows:
        // 1. A = a and
        double A = a;

        double B;
        /*
         * 3. if delta2 > phi2 + v then B = ln(delta2 - (phi2 + v)) .. else, k
         * is determined to be the smallest integer `1' such that
         * f(a-k*VOLATILITY_CHANGE_RATE) is not negative and
         * B=a-k*VOLATILITY_CHANGE_RATE.
         */
        double delta2 = expScore * expScore;
        double phi2 = rater.getPhi() * rater.getPhi();

        if (delta2 > (phi2 + estimatedVariance)) {
            temp = delta2 - (phi2 + estimatedVariance);
            B = Math.log(temp);
        } else {
            // Steps down by tau until f is non-negative, so that A and B bracket the root.
            int k = 1;
            while (volatilityFunction(a - k * Math.abs(VOLATILITY_CHANGE_RATE), rater.getPhi(), estimatedVariance, expScore,
                    a) < 0) {
                k++;
            }
            B = a - k * Math.abs(VOLATILITY_CHANGE_RATE);
        }

        // 4. Let fA=f(A) and fB=f(B)
        double fA = volatilityFunction(A, rater.getPhi(), estimatedVariance, expScore, a);
        double fB = volatilityFunction(B, rater.getPhi(), estimatedVariance, expScore, a);

        // 5. While |B-A|>e, carry out the following steps.
        // (a) Let C=A+(A-B)*fA/(fB-fA), and let fC=f(C).
        double C = A;
        double fC = fA;
        while (Math.abs(B - A) > CONVERGENCE_TOLERANCE) {
            // Regula falsi with the Illinois adjustment: halving fA when the sign does not change
            // keeps the bracket shrinking from both ends.
            C = A + (A - B) * fA / (fB - fA);
            fC = volatilityFunction(C, rater.getPhi(), estimatedVariance, expScore, a);
            // (b) If fC and fB have opposite signs, then set A<-B and fA<-fB;
            // otherwise, just
            // set fA = fA/2.
            if ((fC * fB) < 0) {
                A = B;
                fA = fB;
            } else {
                fA = fA / 2;
            }
            // (c) Set B=C and fB<-fC
            B = C;
            fB = fC;
        }

        // 6. Once |B-A|<=e, set sigma'=exp(A/2)
        final double pSigma = Math.exp(A / 2);

        // 7. Calculate the update rating period value of the rating deviation (phi'):
        double phiStar = Math.sqrt(rater.getPhi() * rater.getPhi() + pSigma * pSigma);

        // 8. update the rating deviation and rating to their new values:
        double newPhi = 1 / Math.sqrt(1 / (phiStar * phiStar) + 1 / estimatedVariance);

        // Recomputed with the unchanged mu, so this sum equals the one from the first loop.
        expScore = 0d;
        for (int i = 0; i < ratees.size(); i++) {
            Rating rateeRating = ratees.get(i);
            double result = scores.get(i);

            final double expectedScore = expectedScore(rater, rateeRating);
            expScore += reduceImpact(rateeRating.getPhi()) * (result - expectedScore);
        }

        // mu' = mu + phi'^2 * sum of g(phi_j) * (s_j - E_j).
        double newRating = rater.getMu() + newPhi * newPhi * expScore;

        // 9. convert the ratings back to the original scale:
        rater.setAll(toGlicko1Rating(newRating), toGlicko1Deviation(newPhi), pSigma);
    }
}
