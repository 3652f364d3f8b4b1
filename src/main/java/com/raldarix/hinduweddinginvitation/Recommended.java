/*
 * Supplies ready-made message texts grouped under fixed category keys: a caller passes a key and
 * gets back a list of strings for that occasion or recipient. One static method does all the work
 * with a string switch. Each branch appends its texts, in source order, to a list created at the
 * start of the call and returns that list at once, so no branch adds to another's result. Nothing
 * is stored between calls and no call order is needed. A key that matches no case yields an empty
 * list rather than null, while a null key fails inside the switch.
 */
package com.raldarix.hinduweddinginvitation;

import java.util.ArrayList;

/**
 * Declares no fields or constructors, and all work goes through the static method, so two callers
 * asking for the same key each get their own list holding equal strings.
 */
public class Recommended {

/**
 * Rebuilds the chosen list on every call instead of keeping one. A caller may therefore sort,
 * shuffle, add to or clear the result without changing what the next call returns; the cost is one
 * add per entry per call, for example 21 adds each time "mom" is requested. Entries keep insertion
 * order, so position k of the result is always the (k+1)-th add of the matching branch. An index
 * saved by a caller maps back to the same text as long as that branch's adds are not reordered or
 * removed.
 */
public static ArrayList<String> recommendedText(String type){

        // Created before the switch so that every path, the default one included, returns this
        // same local object; that is what guarantees a non-null result for any non-null key. The
        // list starts empty and only the one matching branch fills it.
        ArrayList<String> matnAllG = new ArrayList<String>();

        // Java's switch on a String hashes the key and then confirms with equals, so matching is
        // exact and case-sensitive: "Mom", "MOM" and " mom" with a leading space all miss every
        // case and reach default. Passing null throws NullPointerException at this point, before
        // any list is returned, so callers that may hold a null key must check it themselves.
        // Eighteen keys are recognised; any other string, the empty one included, goes to default.
        switch(type){

            // Gives 17 texts, so valid indexes run from 0 to 16 and get(17) throws
            // IndexOutOfBoundsException. Some of them, such as the seventh, begin with a space;
            // nothing in the method trims, so the space reaches the caller.
            case "forher":
                matnAllG.add("Happy Birthday Dear Sister You Are Amazing You Are Special You Are Unique You Are Kind You Are Precious You Are Loved.");
                matnAllG.add("May you achieve everything you desire in life. I wish you a very sweet and happy birthday. May you have an awesome life ahead. Enjoy your day");
                matnAllG.add("My crazy, loving, caring and fun little sister, life without you would have been a crazy twister. Happy birthday");
                // The apostrophe in this literal is a non-ASCII character, so the source must be
                // compiled with the encoding it was saved in; with a mismatched encoding the
                // stored text changes even though the code does not. Many other literals in this
                // method share this property.
                matnAllG.add("Though I don’t talk to you every day but you always remain the deepest core of my heart. Happy Birthday, Sister. ");
                matnAllG.add("You are very special and that’s why you need to float with lots of smiles on your lovely face. Happy birthday.");
                matnAllG.add("This message goes out to my favorite girl who can always make me laugh !happy birthday");
                matnAllG.add(" May be you are growing up older every year, but to me you’ll always remain as my little loving sister. Have a Happy Birthday.");
                matnAllG.add("You are very special and you deserve the best. I wish you a wonderful life filled with love and happiness. Happy Birthday.");
                matnAllG.add("Blow your candles,Make a wish, And I will give you Sweet big kiss");
                matnAllG.add("Happy birthday to the love of my life! You deserve all the best that life could bring .I wish you happiness, success and good health! I love you !");
                // This text was already added as the ninth entry, so the list holds it twice, at
                // indexes 8 and 10. indexOf returns 8 when searching for either copy, and
                // remove(Object) with this text drops only the first copy.
                matnAllG.add("Blow your candles,Make a wish, And I will give you Sweet big kiss");
                matnAllG.add("Happy birthday to my Beautiful I hope it is all u want it to be I cant believe. This year you are free Happy Birth Day");
                matnAllG.add("Thinking of you with love on your birthday and wishing you everything that brings you happiness today and always.");
                matnAllG.add(" Happy Birthday to my favorite princess! Have a royal time today.");
                matnAllG.add("Happy Birthday to my girl! May today bring you all of the happiness in the world.");
                matnAllG.add("Happy Birthday! I am sending you all my love and hugs.");
                matnAllG.add("Greetings to my princess on your special day! I hope it is great.");


                // Returning here ends the branch; without it the switch would fall through into
                // "forhim" and append its 16 texts after these 17, giving 33 entries.
                return matnAllG;

            // Gives 16 texts, indexes 0 to 15. The list is ordered exactly as the adds below, so
            // index 0 is always the first add in this branch.
            case "forhim":
                matnAllG.add("Your Birthday is such a special day in my life- almost as special as you are to me. Happy Birthday baby!");
                matnAllG.add("Caring, loving, generous, kind, amazing... Words fall short to describe you! Wishing a very Happy Birthday to the 'most perfect guy' ever!");
                matnAllG.add("Thinking of you with love on your birthday and wishing you everything that brings you happiness today and always. Happy Birthday");
                matnAllG.add("Thanks for all the support over the years. You make it so much easier and worthwhile. Happy Birthday");
                matnAllG.add("No birthday gift will be enough to make up for the the gift you gave me-the gift of your love. I'm so lucky to be your girlfriend. I love you baby. Happy Birthday!");
                matnAllG.add("On your birthday, you must know that you are the most amazing boyfriend one can ever have. I am lucky to have a great person like you in my life. I wish you infinite love and luck forever.");
                matnAllG.add("You are the strength of my life. You've been an awesome boyfriend, guide, support system and a friend. Thanks for being there for me. Wishing you a very Happy Birthday sweetheart.");
                matnAllG.add("A cute brother like you deserve all the happiness in life,For today and forever in time,Happy birthday bro,Have a nice day!");
                matnAllG.add("Have a wonderful birthday, my wonderful brother");
                matnAllG.add("Enjoy your birthday, bro! You deserve it");
                matnAllG.add("A special wish for the wonderful brother you are and for all that you do. Happy Birthday!");
                matnAllG.add("It‘s a great blessing to have such a loving and understanding brother like you. I love you and wish you a brilliant birthday!!!");
                matnAllG.add("I am proud to call you my brother both today and everyday.");
                matnAllG.add("Happy birthday to someone close to me. Hope all the angels are singing to you in heaven.");
                matnAllG.add("I should call you The Wall, because you support me and help me stand tall. Happy Birthday Bro!");
                matnAllG.add("Happy Birthday to my incredible brother you mean the world to me. I am so lucky to have a brother like you.");



                // Same early return; removing it would let this branch run on into "parents", so a
                // "forhim" request would return 16 + 11 = 27 entries.
                return matnAllG;

            // Gives 11 texts, indexes 0 to 10. A caller drawing one at random must bound the draw
            // by size(), here 11, rather than by one fixed number shared across keys, since
            // recognised branches range from 10 to 21 entries.
            case "parents":

                matnAllG.add("Congratulations on your wedding anniversary Mom and Dad! Your love and commitment for each other is truly an inspiration");
                matnAllG.add("Happy anniversary Mom and Dad! You have worked so hard to keep your marriage strong and I am so proud of you both.");
                matnAllG.add("You guys are smart. You figured out that you need each other as much as your kids need you guys together. For that, happy anniversary!");
                matnAllG.add("It makes me proud that I have parents that raised me decently and that they love each other endlessly. Happy anniversary!");
                matnAllG.add("When I grow up, I want my husband and I to be just like the both of you. Happy anniversary!");
                matnAllG.add("My parents, you are a reason for my birth. I am grateful to you to give me this beautiful world to enjoy and learn.");
                matnAllG.add("If you never got married, I probably wouldn’t be here. So thank you, and happy anniversary!");
                matnAllG.add("The strength of your marriage is truly an inspiration.");
                matnAllG.add("I know how lucky I am—parents like you don’t come everyone’s way.");
                matnAllG.add("Happy anniversary Mom and Dad! Enjoy your day and I love you both.");
                matnAllG.add("You have dependably shown us to achieve points of reference in life. Congrats on achieving one yourself. Happy anniversary to our dear guardians!");

                return matnAllG;

            // Gives 17 texts, indexes 0 to 16. Several texts here also appear word for word in
            // "generalcards"; because equal literals compare equal with equals, a caller merging
            // both lists into a set would keep each such text once.
            case "friends":

                matnAllG.add("On your birthday I wish you success and endless happiness!.Wishing you an awesome birthday!");
                matnAllG.add("Happy birthday to my closest and oldest friend! I feel blessed, because our friendship is a true gift of life.");
                matnAllG.add("May your birthday and your life be as wonderful as you are . Happy Birthday");
                matnAllG.add("Wish you a beautiful birthday and I hope you get double of everything you want in your life. Happy Birthday!");
                matnAllG.add("My dear friend, may your special day be full of beautiful, magical and unforgettable moments!");
                matnAllG.add("You are my special friend,I love you from the core of my heart,I''ll keep you near always.Happy Birthday Dear Friend.");
                matnAllG.add("Happy Birthday you are a beautiful person, inside and out .I hope that you remember that,today and always.");
                matnAllG.add("Maybe I am not telling it so often, but I value our friendship.Friends like you make life special!");
                matnAllG.add("Our Friendship is like gold, strong,bright and exclusive. I hope that it never ends. Be happy my lovely friend. Happy Birthday!");
                matnAllG.add("May your birthday bring you as much happiness as you give to everyone who knows you Happy Birthday!");
                // The backslash-u escapes are turned into single characters when the source is
                // compiled, so the stored string holds those characters rather than the
                // six-character escape sequences. A typed copy of this sentence matches it by
                // equals only if it uses exactly the same characters.
                matnAllG.add("\u0391s you celebrate your day, \u0399 celebrate the beautiful friendship W\u0395 share! Happy Birthday, Lovely friend.");
                matnAllG.add("On your birthday lots of people are thinking of you.I just wanted to let you know that I am one of them.");
                matnAllG.add("On your birthday let's celebrate our past, our today and our future! I love my life with you");
                matnAllG.add("You are my best friend my soulmate my love . You are my number one baby . happy birthday!");
                matnAllG.add("The most heartfelt birthday wishes to my closest friend! May your Big Day bring you nothing but fun, joy and happiness!");
                matnAllG.add("Happy Birthday to my dear friend you are a true soul sister and kindred spirit. May your birthday be full of light and love just like you. ");
                matnAllG.add("Thinking of you and the good times we spent make me smile! Happy birthday to a friend who is always close to my heart.v");

                return matnAllG;

            // Gives 11 texts, indexes 0 to 10. As in every branch, the literals are returned
            // unchanged; no name, date or other value is inserted into them.
            case "congrats":

                matnAllG.add("You have proved once again that you’re worthy of all the big things in life. Congratulations to you for doing it once again!");
                matnAllG.add("You’re the most brilliant person I have ever known. You really deserve all the appreciations in this world. Congratulations!");
                matnAllG.add("You have accomplished the things that most men can only dream of. You are a role model for everyone around you. Congratulations!");
                matnAllG.add("Being a part of your life is an honor to live with. I have seen all your success and all your struggles behind the curtain. Congratulations!");
                matnAllG.add("My greatest pleasure is to see you victorious over all the hurdles in life. You deserve the biggest congratulation for all your hard works!");
                matnAllG.add("Congratulations to you on your recent achievement. I wonder if you ever feel tired of making us proud. God bless you!");
                matnAllG.add("I always knew you’d accomplish big things in life. You’re doing just perfect on your way of becoming a legend. Congratulations!");
                matnAllG.add("I’m so happy that your talent and hard work has finally been rewarded. You really deserved this award more than anyone else!");
                matnAllG.add("I feel so overwhelmed by the joy of seeing you win the award. You made us all proud with this win. Congratulations!");
                matnAllG.add("May this promotion be the perfect inspiration for you to make an even bigger contribution to your company. Congratulations!");
                matnAllG.add("Dedication and hard work never remains unpaid. Your promotion is a classic example of that. I am very delighted. Congratulations!");

                return matnAllG;

            // Gives 15 texts, indexes 0 to 14. A random pick bounded by size() gives each a
            // one-in-15 chance, and get(15) throws IndexOutOfBoundsException.
            case "dad":

                matnAllG.add("Thanks for always being there for me without ever being in the way. Happy Birthday dad");
                matnAllG.add("Dear dad, I am your princess and you are my million colors of happiness. Happy birthday");
                matnAllG.add("You are more than a great Dad. You are an inspiration, a teacher and a friend. Happy birthday, Dad!");
                matnAllG.add("Today is the right time for me to say, how grateful I am to you for always showing me the way. Happy birthday dad");
                matnAllG.add("No man in this world could have been a better father to me than you were. Happy birthday, Dad!");
                matnAllG.add("When we're bad, you love us. When we're good, you love us. No matter what we do, you love us. We're so thankful to have a Dad who loves us unconditionally. Happy birthday, Dad");
                matnAllG.add("Happy Birthday to the man I love more than anything. May your day be filled with love. Happy birthday, Dad! ");
                matnAllG.add("I am the best that I can be because you taught me to never give up. Happy birthday, Dad!");
                matnAllG.add("Dad, happy birthday! You've always been an amazing father. Now, I'm glad to say, you're an even more amazing friend");
                matnAllG.add(" Your love has always given me the ability to believe in myself. Thanks for being a great dad. Happy Birthday");
                matnAllG.add("The tears in my eyes are making me take a while, to tell you how much you have made me smile. Happy birthday dad");
                matnAllG.add("Love and laughter are two of the things that you have given me that make life more fun. Thanks. Happy birthday, Dad!");
                matnAllG.add("You are my best friend, more than just a dad. The fact that every kid does not have a father like you, makes me sad. Happy birthday.”");
                matnAllG.add("There is a single birthday gift in this world that can ever be worth your contribution in my life. Happy Birthday to the best dad in this world.");
                matnAllG.add("There couldn’t have been a better father than you on this earth. Happy birthday to the man who taught me my worth");

                return matnAllG;

            // Gives 21 texts, indexes 0 to 20, tying with "kids", "love" and "generalcards" as the
            // largest branches; the smallest recognised keys, "sorry", "weddingwishes", "thankyou"
            // and "missyou", give 10. Many texts in this branch start with a space, which stays in
            // the returned string.
            case "mom":
                matnAllG.add("Mom I so lucky to have a mother like you. You are my best friend,Happy birthday sweet and kind mom.");
                matnAllG.add("Happy Birthday,Mom I want you to know that i am nothing without you,but i can be everything with you by my side. Love You!");
                matnAllG.add(" Mom, you are so special in every way, I really don't know how to say, But, you mean the world to me, Without you, there is nothing left to see, Coz I love you a lott, Happy birthday mom,Stay blessed!");
                // Besides the leading space, this literal holds non-ASCII symbols at both ends, so
                // like the curly apostrophes they depend on compiling the source with the file's
                // own encoding.
                matnAllG.add(" ☆ Happy birthday, Mom. May God bless every second of every minute of every hour of every day you walk on this fine earth. ☆");
                matnAllG.add(" On your birthday, I wish you a peaceful and lovely life ahead. May you always be healthy and happy. I wish you a wonderful year and a very happy birthday. Love you Mom");
                matnAllG.add(" I love you so much mom, more than you can even imagine! You have been such a strong support to me. I will never be able to thank you enough for all of it");
                matnAllG.add("Everyone in this family is so lucky for having you in his life,because God doesnt make angels like you anymore.Happy Birthday,Mom.");
                matnAllG.add(" Mom, you will always be the first woman I have ever loved. Whatever I am today, I'm because of you. I love you so much. Thank you, Mom. Happy Birthday to you. May God bless you with all the happiness in the world");
                matnAllG.add("Your love has no limits in life ,And your love has no boundaries ,Its like the flowing river Always there to love And always there to take care of me,Mommy dear I so love you");
                matnAllG.add("God doesn’t make angels like you anymore. May you celebrate your birthday with happiness and inner peace. Happy Birthday Mom");
                matnAllG.add("It's more than a blessing to have you as my mother. It's an honor and proud to be your child. Happy birthday, Mom! I’m so proud of you");
                matnAllG.add("You are rare like a diamond, beautiful like a goddess and pure like an angel. I can't tell you how blessed I am to have a mother like you. Happy Birthday to you, dear Mom");
                matnAllG.add("You’ve seen me happy, you’ve seen me sad, you’ve seen me reasonable, you’ve seen me mad. Mom I may not have always said it, but you are the most beloved. Happy Birthday Mom");
                matnAllG.add(" Happy birthday to the greatest friend I will ever have, the most amazing woman I know and an even more awesome mother. I feel blessed to have you as my Mom ");
                matnAllG.add(" Mom, nothing I say will ever be enough for you. You are one person in this world whom I can completely trust and I know you will never let me down. I love you mom. Happy Birthday");
                matnAllG.add(" On this amazing day, I just want to ask God .To grant you as many things as you want .My mom stay blessed and healthy too, BCoz you are truly pure and true, Thanks for everything mom ,Happy birthday to you! God bless you!");
                matnAllG.add(" When everyone else put me down, you stood by me and believed in my dreams. You are the reason why I am what I am today. Thanks mom, I love you. Wishing you a very Happy Birthday!");
                matnAllG.add(" You are the one who made my childhood special, and I remember every minute of it. Thanks to you, Mom. I Wish you a very warm and happy birthday. May God pour all the love and warmth on you");
                matnAllG.add(" Mom may you enjoy your birthday to the fullest,Don't worry about anything,Enjoy and have fun as it's your day,A very happy birthday!");
                matnAllG.add("You are the best friend I ever had. You mean more than just mother to me, you are my ultimate teacher and the sweetest person I know. I wish you a very happy Birthday");
                matnAllG.add(" Happy birthday to the most amazing woman I know ,That is my pretty mom you know ,So pretty by heart and the mind ,She has the most magical wind ,That blows me away with love ,Have a lovely day!");

                // The switch uses no break statements, so this return is the only thing stopping
                // the branch from continuing into "kids"; without it a "mom" request would return
                // 21 + 21 = 42 entries.
                return matnAllG;

            // Gives 21 texts, indexes 0 to 20. Its first text is repeated word for word as the
            // tenth entry of "generalcards", so the same string can be shown under both keys.
            case "kids":

                matnAllG.add("May your sweet smile never fade away. I wish you a very happy and sweet birthday. Good bless you.");
                matnAllG.add("Today is lovely day ,hope it showers you, with lots of surprises. Keep playing happily, And never fall down. Stay healthy and good, In the year to come. Happy Birthday!");
                matnAllG.add("May your whole life fulfilled with smile, love music and cake. Just as today! Happy Bday dear!");
                matnAllG.add("Birthdays are unique times, the more you celebrate, the more you are assured of success.");
                matnAllG.add("May God shower his choicest blessings on you. wishing you happiness,good health and a great year ahead.");
                matnAllG.add("Wishing you all the fun and excitement that only birthdays can bring.");
                matnAllG.add("May all happiness come 2 u in all your rest life. many many happy returns of the day. Happy Birthday");
                matnAllG.add("Lots of love and good wishes to the most beautiful child of this universe on his Happy Birthday.");
                matnAllG.add("Wishing you all the best that life has to offer on your birthday. May you always stay happy and blessed!");
                matnAllG.add("Happy Birthday to one of the few people whose birthday I can remember without a Facebook reminder.");
                matnAllG.add("Happy Birthday my precious angel! May God guard all your steps, actions and thoughts and keeps you healthy and lucky!");
                matnAllG.add("Birthdays are natures way of telling us to eat more cake. Happy Birthday");
                matnAllG.add("May this day bring countless happiness and endless joy and live with peace and serenity. Happy Birthday.");
                matnAllG.add("May this birthday bring lots of special things....... joy, friend and best wishes from near and dear filled with fun and cheer.");
                matnAllG.add("Set the world on fire with your dreams and use the flame to light a birthday candle. HAPPY BIRTHDAY");
                matnAllG.add("As long as you work hard and never stop believing in yourself, good luck and success shall always accompany you. Happy birthday.");
                matnAllG.add("To the world, you may be just a person, but to me, you are more than the world. Happy birthday love.");
                matnAllG.add("On your b’day, some words of wisdom…smile while u still have teeth. happy b’day.");
                matnAllG.add("Have fun blowing out all the candles on your cake while you can still count them. Wishing you a Happy Birthday.");
                matnAllG.add("I hope that 4 every candle on your cake you get a wonderful surprise.. Happy birthday.");
                matnAllG.add("Happy Birthday Dear: I wish you spent more and more awesome, exciting and wonderful year on the surface of this world.");

                return matnAllG;

            // Gives 21 texts, indexes 0 to 20. Each call builds a new list, so shuffling one
            // result does not change the order returned by the next call.
            case "love":

                matnAllG.add("I want to be with you always and forever. Nothing in this world can replace you in my heart. I love you today, every day and forever!");
                matnAllG.add("If there’s one thing in this world I’m afraid to lose, it’s you. I am so in love with you that I can’t afford to lose you!");
                matnAllG.add("You turned my life into a journey of love and happiness. Every second I spend with you; I fall in love even more with you!");
                matnAllG.add("If you ask me when I want to be with you, my answer will be – now and forever.");
                matnAllG.add("No matter what has happened. No matter what you’ve done. No matter what you will do. I will always love you.");
                matnAllG.add("I want you in my life for today, tomorrow and forever.");
                matnAllG.add("You don’t know how blessed I am to have you in life. You have given a new meaning to my life. Love you.");
                matnAllG.add("I wish to be everything that brings a smile on your face and happiness to your heart. I want to love you like no else ever did!");
                matnAllG.add("Every time you look into my eyes, you melt my heart and make me fall in love all over again. I love being loved by you.");
                matnAllG.add("You are the reason for my smile and my happiness. I love you!");
                matnAllG.add("Every day, I thank God for sending an angel like you into my life. You are one of a kind. I love you so much.");
                matnAllG.add("If only you could see yourself through my eyes, you would understand how special and lovely you are. Love you, my princess.");
                matnAllG.add("You are the brightest star that lights up my life every day.");
                matnAllG.add("I have fallen in love so many times in life. But every time, it was with you!");
                matnAllG.add("I love you- this is the least I can say. I wish I could do more to actually show what I really feel for you.");
                matnAllG.add("I loved you, I love you and I will love you forever.");
                matnAllG.add("Your love is everything that keeps me alive and makes me feel complete. I love you!");
                matnAllG.add("For everything that you have blessed me with, I can only promise that my life, my love, and my world will always be for you!");
                matnAllG.add("Words are not enough to say thanks to you for being with me. You are the kindest soul who makes my life beautiful and loved.");
                matnAllG.add("My greatest fantasies are the ones that start with you and end with you. I love you truly madly and deeply!");
                matnAllG.add("Thank you for being my wife, thanks for giving me many reasons to live my life to the fullest. You are my perfect one.");

                return matnAllG;

            // Gives 13 texts, indexes 0 to 12; get(13) throws IndexOutOfBoundsException.
            case "wife":

                matnAllG.add("Happy birthday to my wonderful wife! I feel blessed to have such a loving and caring person in my life. Love you so much, darling.");
                matnAllG.add("To the queen of my heart here`s wishing you a very happy birthday");
                matnAllG.add("You are the love of my life and always will be. May your special day and every day be full of happiness and joyful moments!.Happy birthday");
                matnAllG.add("To the jewel of my house I wish you a very happy birthday.");
                matnAllG.add("You taught me the true value of love in life. I am so lucky to have a wife like you. Happy birthday, dear");
                matnAllG.add("Good times become better and bad times become tolerable when shared with a life partner like you. Happy birthday my love");
                matnAllG.add("Without you, I’m nothing with you, I’m something. Together we’re everything. Happy Birthday my love.");
                matnAllG.add("You are my source of happiness,the one I wanted to see every day. Happy Birthday!");
                matnAllG.add("Happy birthday to a perfect partner. Wishing you a great prosperity in whatever you do.");
                matnAllG.add("Good times or bad, happy or sad… just one look into your eyes is all it takes to make me smile. Happy birthday.");
                matnAllG.add("I asked God for a love that's true, and every day I am grateful that he blessed me with you. Happy Birthday, my darling.");
                matnAllG.add("Happy birthday to the love of my life. I can’t wait to celebrate tonight when we blow out the candles and turn out the lights.");
                matnAllG.add("As you are celebrating your special day, I want to tell you how wonderful wife you are. Without your love, sweetheart, my life would not be complete, happy birthday.");

                return matnAllG;

            // Gives 10 texts, indexes 0 to 9, one of the four smallest branches. A caller showing
            // a fixed number of suggestions, say 12, must cap the count at size(), or get(10)
            // throws IndexOutOfBoundsException.
            case "sorry":

                matnAllG.add("I can’t find the right words to say I’m really sorry, but I’m sorry. Please forgive me");
                matnAllG.add("I messed up. I hurt your feelings and made you cry. I apologize for being such a cad. Forgive me, please?");
                matnAllG.add("I am terribly sorry for all the things I’ve done, hurting you was even lower than the last thing on my To-Do list. Please forgive me");
                matnAllG.add("When we first met, I promised myself to make you happy no matter what. Yet, my actions have seemed to hurt your feelings. And for that, I am terribly sorry");
                matnAllG.add("The only thing that is certain, is that you deserve the best. And what I gave you by hurting your feelings was the absolute worse. I am truly sorry for all I’ve done. I love you");
                matnAllG.add("Right now, I feel like the world has split into two, and swallowed me whole because, without you, everything feels so dark and lonely. I am really sorry for hurting you. I love you");
                matnAllG.add("You: Sweet, sensitive, saintly. Me: Thoughtless, thoughtless, thoughtless and truly sorry for it");
                matnAllG.add("You are one of the few good things that hold me up. I am sorry for being inconsiderate. Please forgive me");
                matnAllG.add("I can’t go on with my day knowing that I hurt you so. I apologize for not choosing my words more carefully");
                matnAllG.add("Everyone deserves a chance at redemption especially me. I am sorry, sorry, sorry. I hope you find it in your heart to forgive me");

                return matnAllG;

            // Gives 10 texts, indexes 0 to 9. The second and fourth begin with a space that is
            // returned as written.
            case "weddingwishes":

                matnAllG.add("Wishing you a lifetime of love and happiness");
                matnAllG.add(" Your wedding day will come and go, but may your love forever grow.");
                matnAllG.add("Best wishes on this wonderful journey, as you build your new lives together.");
                matnAllG.add(" May the years ahead be filled with lasting joy.");
                matnAllG.add("May the love you share today grow stronger as you grow old together.");
                matnAllG.add("May your joining together bring you more joy than you can imagine.");
                matnAllG.add("May today be the beginning of a long, happy life together.");
                matnAllG.add("Thank you for letting us/me share in this joyful day. We/I wish you all the best as you embark on this wonderful union.");
                matnAllG.add("Wishing you joy, love and happiness on your wedding day and as you begin your new life together.");
                matnAllG.add("May the love and happiness you feel today shine through the years");

                return matnAllG;

            // Gives 10 texts, indexes 0 to 9, built and returned the same way as the other
            // branches.
            case "thankyou":

                matnAllG.add("Thank you for your unconditional love and useful advice! I will forever be grateful to Almighty for sending you in my life! Thank you so much for your support, mate!");
                matnAllG.add("Your support and encouragement have always been the driving factors in my life. I want you to know that I appreciate your cordiality with all my life!");
                matnAllG.add("Thank you so much for having me, I’m too full to even write a thank you note! Thank you very much for the great treat!");
                matnAllG.add("Words are not enough to express my gratitude towards your kindness to our family. Thank you very much for all that you have done.");
                matnAllG.add("Maybe I’m bad at choosing the right words, but I want you to know how I really enjoyed talking with you! Thank you so much for your time!");
                matnAllG.add("I don’t know of anyone who can inspire people as you do. Your words are just as brilliant as you are! Thank you!");
                matnAllG.add("You have such a profound impact on my life that even the biggest thank you text would fall short to express my gratitude!");
                matnAllG.add("If there was one person that always had my back no matter what, it’s you. I feel grateful all the time. Thank you!");
                matnAllG.add("You have always been so generous to me that sometimes I think what good I did in life to deserve someone like you. Thank you!");
                matnAllG.add("I never wanted to be in debt. But it seems like I owe a lot of thank you. I am really so touched by your kindness!");

                return matnAllG;

            // Gives 10 texts, indexes 0 to 9. The last one begins with a space that reaches the
            // caller unchanged.
            case "missyou":

                matnAllG.add("Whenever I miss you I just go through your Instagram. It always makes me feel better!");
                matnAllG.add("I’ve been thinking about you all day, can’t wait to see you!");
                matnAllG.add("You’ve been on my mind all day. Miss you.");
                matnAllG.add("I know we saw each other last night but I already miss you.");
                matnAllG.add("Just wanted to say that I miss you and I hope you’re having a great day");
                matnAllG.add("My day is always better knowing I get to see you at the end of it.");
                matnAllG.add("I can’t wait to see your face later! Even one day apart is too long.");
                matnAllG.add("Even when we’re apart for just a few hours I can’t help but miss you.");
                matnAllG.add("It’s driving me crazy that I have to wait to see you!");
                matnAllG.add(" Can’t wait until I see you tonight, it was the only thing that got me through today!");

                return matnAllG;

            // Gives 16 texts, indexes 0 to 15. The second, sixth and seventh begin with a space.
            case "funnycards":

                matnAllG.add("Some special words on your birthday: keep smiling as long as you’ve those teeth.Happy Birthday");
                matnAllG.add(" Happy Birthday to the sweetest person I know! Have an awesome day and stay blessed. Happy Birthday!");
                matnAllG.add("Tomorrow is still a mystery.Yesterday is already history.And today it is your BIRTHDAY!");
                // The escape at the end stores a real newline character, so this entry ends with a
                // line break. A caller sees it in any display, and equals against the same words
                // without it returns false; trim() would remove it.
                matnAllG.add("Wishing a Happy Birthday to the most charming, funny, attractive and rocking personality in town. Have a great day.\n");
                matnAllG.add("Congratulations! You’re the only person that I don’t need a Facebook reminder to remember their birthday.");
                matnAllG.add(" Here is a special birthday wish for a special person who has a special place in my heart. Happy birthday. ");
                matnAllG.add(" Happy Birthday to the one who has made my life so special.");
                matnAllG.add("My love for you is unconditional. Happy birthday, my love!");
                matnAllG.add("A few years ago you were young and smart,but know you are becoming an old fart...Happy birthday!");
                matnAllG.add("It’s always good to have a birthday, but to me it’s another chance to eat lots more cakes. Happy birthday");
                matnAllG.add("Forget the fact that you are aging,and let us start celebrating!Happy birthday!");
                matnAllG.add("Thank you to all who post kind birthday wishes. I’m touched. The rest of you will be unfriended tomorrow.");
                matnAllG.add("I’d like to wish a lovely and very Happy Birthday to the prince in my life.");
                matnAllG.add("On your birthday, I thank God for your birth, as my world would be incomplete without you. Happy Birthday.");
                matnAllG.add("On your birthday today let’s pray together and hope that a genius scientist invents a machine that reverses ageing. Happy birthday.");
                matnAllG.add("Here is a special birthday wish for a special boyfriend who has a special place in my heart. Happy birthday.");

                return matnAllG;

            // Gives 15 texts, indexes 0 to 14. Its first text is identical, trailing space
            // included, to the nineteenth text of "generalcards".
            case "husband":

                matnAllG.add("Happy Birthday to the King of my heart, the man of my dreams, and the love of my life. ");
                matnAllG.add("You are so special to me, there is no word that can express my feelings for you. Hope you won’t change never. Happy birthday darling.");
                matnAllG.add("Happy Birthday, sweetheart! I'm so glad that God sent you into this world");
                matnAllG.add("Happy Birthday!! My heart is full when you’re with me. I hope you know how much you mean to me today and always.");
                matnAllG.add("Every breath I take, every step I walk, and every moment I live . I want to be with you forever happy birthday my dear husband.");
                matnAllG.add("Happy Birthday to the man I love. I can't wait to share this Birthday and many more birthdays with you.");
                matnAllG.add("Only you with your generous heart could warm my world with so much love. Happy Birthday for my husband and my true love");
                matnAllG.add("May be I’m the most favorite child of the God, that’s why he has given me the best husband in the world. Happy birthday, darling.");
                matnAllG.add("You are my sun that shines every morning. You are my breeze that blows in the afternoon. Love you and wishing you a happy birthday.");
                matnAllG.add("Good husbands make the world a more livable place and a husband like you makes life worth living. You rock my world dear. Happy Birthday");
                matnAllG.add("If you weren’t in my life than it would have been so empty. Thanks for being with me darling. Happy birthday.");
                matnAllG.add("We have passed so many years, but it seems it’s only yesterday when we first met each other. Happy birthday darling.");
                matnAllG.add("You are the reason for whom this life is full of laughter. If I thank you then it would not be enough. I want to wish you a happy birthday.");
                matnAllG.add("I’m so lucky that I’ve found my best friend as my husband. Thanks God for giving me the chance to stay with the finest man in the world. Happy birthday and enjoy a lot.");
                matnAllG.add("Happy birthday to a special person bringing so much joy to my heart! I cherish every moment that we spend together . I wish you never ending happiness .");

                return matnAllG;

            // Gives 21 texts, indexes 0 to 20, and many of them also appear in other branches: its
            // first entry equals the second "friends" entry and its seventh equals the first
            // "forher" entry. Identical literals are the same interned String, so such entries are
            // equal by both equals and ==, though each call still returns a new list around them.
            case "generalcards":

                matnAllG.add("On your birthday I wish you success and endless happiness!.Wishing you an awesome birthday!");
                matnAllG.add("Wish you a many many happy returns of the day. May God bless you with health, wealth and prosperity in your life. HAPPY BIRTHDAY");
                matnAllG.add("Happy birthday to my closest and oldest friend! I feel blessed, because our friendship is a true gift of life.");
                matnAllG.add("May your birthday and your life be as wonderful as you are . Happy Birthday");
                // This entry starts with a space, so it is not equal to the fourth "friends" text,
                // which has the same words without the space. A caller matching texts across keys
                // by equals treats the two as different.
                matnAllG.add(" Wish you a beautiful birthday and I hope you get double of everything you want in your life. Happy Birthday!");
                matnAllG.add("May you achieve everything you desire in life. I wish you a very sweet and happy birthday. May you have an awesome life ahead. Enjoy your day");
                matnAllG.add("Happy Birthday Dear Sister You Are Amazing You Are Special You Are Unique You Are Kind You Are Precious You Are Loved.");
                matnAllG.add("My dear friend, may your special day be full of beautiful, magical and unforgettable moments!");
                matnAllG.add("You are my special friend,I love you from the core of my heart,I''ll keep you near always.Happy Birthday Dear Friend.");
                matnAllG.add("May your sweet smile never fade away. I wish you a very happy and sweet birthday. Good bless you.");
                matnAllG.add("Thinking of you and the good times we spent make me smile! Happy birthday to a friend who is always close to my heart.");
                matnAllG.add("You are very special and you deserve the best. I wish you a wonderful life filled with love and happiness. Happy Birthday.");
                matnAllG.add("Wish a fabulous birthday to my cutest baby");
                matnAllG.add("Happy Birthday you are a beautiful person, inside and out .I hope that you remember that,today and always.");
                matnAllG.add("My crazy, loving, caring and fun little sister, life without you would have been a crazy twister. Happy birthday");
                matnAllG.add("I just want to wish you lots of luck,good health and yes lots of wealth,On this day,Wish you a super birthday,To my lovely bro!");
                matnAllG.add("Happy Birthday I pray that God blesses you with all the happiness in this universe. May you prosper and shine everywhere you go. ");
                matnAllG.add("You are as beautiful today as the first day I saw you. You will always have my heart and my love. Happy Birthday!");
                matnAllG.add("Happy Birthday to the King of my heart, the man of my dreams, and the love of my life. ");
                matnAllG.add("Though I don’t talk to you every day but you always remain the deepest core of my heart. Happy Birthday, Sister. ");
                matnAllG.add("Happy birthday to our coolest teacher. No words can express all the respect and admiration that we have for you!");

                // Without this return the branch would fall into "getwellsoon" and append its 12
                // texts, so a "generalcards" request would return 21 + 12 = 33 entries.
                return matnAllG;


            // Gives 12 texts, indexes 0 to 11. The second and tenth begin with several spaces and
            // the last with one, all returned as written.
            case "getwellsoon":

                matnAllG.add("Hope you feel better soon!");
                matnAllG.add("    Wishing you more strength with each coming day.");
                matnAllG.add("Have the speediest of recoveries!");
                matnAllG.add("May good health and happiness be closer than you think.");
                matnAllG.add("Thinking of you and wishing you a speedy recovery.");
                matnAllG.add("Sending healthy vibes in your direction.");
                matnAllG.add("Just take it one day at a time and before you know it you’ll be good as new!");
                matnAllG.add("Hope you feel steadier, stronger and better each day.");
                matnAllG.add("Think of this as an opportunity to catch up on [insert their favorite tv show]!");
                matnAllG.add("  Be sure to take extra care of yourself!");
                matnAllG.add("You’ll be back to your old tricks before you know it.");
                matnAllG.add(" Miss seeing you around here. Get well soon!");

                return matnAllG;

            // Any key not listed above, including the empty string and keys that differ only in
            // case, returns the list still empty. Its size() is 0, so a caller that calls get(0)
            // without checking isEmpty() gets IndexOutOfBoundsException.
            default: return matnAllG;

        }

    }
}
